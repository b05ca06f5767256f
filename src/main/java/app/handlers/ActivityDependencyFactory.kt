/*
 * Returns one of two dependencies for an extensions activity, picked by selector. 0 gives the
 * ExtensionManager for the application context. Any other value gives the activity-scoped
 * ExtensionsViewModel, which is the same instance for as long as the activity's store lives.
 */
package app.handlers

import androidx.lifecycle.ViewModelProvider
import app.extensions.ExtensionsViewModel
import fenromex.msearch.ui.activity.ActivityExtensions
import fenromex.msearch.util.helpers.ExtensionManager

class ActivityDependencyFactory(@JvmField val activity: ActivityExtensions, @JvmField val selector: Int): Function0<Any> {

    override fun invoke(): Any {
        return when(selector) {
            0 -> ExtensionManager.getInstance(activity.applicationContext)
            else -> ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)).get(ExtensionsViewModel::class.java)
        }
    }
}
