/*
 * Empty IRVListBean implementation with no fields or behaviour of its own.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

class MyTokenBean : IRVListBean {

}
