// Stand-in for ycbjie WebViewLib's InterWebListener (cn.yc:WebViewLib, not served): the page
// events that its clients report to the screen. Java, as in the library, so implementers may
// take the title as String or String?.
package com.ycbjie.webviewlib.inter;

public interface InterWebListener {
    void hindProgressBar();

    void showErrorView(int type);

    void startProgress(int newProgress);

    void showTitle(String title);
}
