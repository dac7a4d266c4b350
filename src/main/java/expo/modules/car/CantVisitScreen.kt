package expo.modules.car

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template

/** Lets the driver pick why a stop can't be visited: "Skip" or "Not home". */
class CantVisitScreen(
    carContext: CarContext,
    private val id: String,
    private val title: String,
    private val notHome: String,
    private val skip: String,
) : Screen(carContext) {
    override fun onGetTemplate(): Template {
        val list = ItemList.Builder()
            .addItem(choice(skip, "skip"))
            .addItem(choice(notHome, "notHome"))
            .build()
        return ListTemplate.Builder()
            .setTitle(title)
            .setHeaderAction(Action.BACK)
            .setSingleList(list)
            .build()
    }

    private fun choice(text: String, type: String): Row =
        Row.Builder().setTitle(text).setOnClickListener {
            WayditCarModule.send(type, id)
            screenManager.pop()
        }.build()
}
