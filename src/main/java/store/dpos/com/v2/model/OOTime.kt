package store.dpos.com.v2.model

/** One hour of the order time picker with its minutes, each mapped to its "AM"/"PM" values. */
class OOTime(var hour: String) {
    var minute: HashMap<String, ArrayList<String>> = HashMap()
}
