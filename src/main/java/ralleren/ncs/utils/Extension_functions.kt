package ralleren.ncs.utils

import android.content.Context
import android.widget.Toast
import org.json.JSONObject

fun Context.showToast(message: String, duration: Int) {
    Toast.makeText(this, message, duration).show()
}

/** Turns a JSON object string back into its map, keeping the order of its keys. */
fun stringToHashMap(json: String): HashMap<String, String> {
    val jsonObject = JSONObject(json)
    val map = LinkedHashMap<String, String>()
    for (key in jsonObject.keys()) {
        map[key] = jsonObject.getString(key)
    }
    return map
}
