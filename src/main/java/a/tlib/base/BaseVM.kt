/*
 * Open view model base that holds the Application and is meant to be subclassed.
 */
package a.tlib.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel

open class BaseVM(app: Application) : AndroidViewModel(app)
