/*
 * Stands for the store's ordering server (the backend behind store.dpos.com.v2.api.*Http): a loopback
 * MockWebServer whose dispatcher computes every answer from the request and from one store's data file
 * (store.json next to this class: settings and opening hours, locations, menu, deals, half-and-half sizes,
 * streets, promo codes, loyalty, customers and past orders). Carts are validated and totalled, orders stored
 * and listed, customers saved. JSON field names are those of the app's models; keys starting with "_" are
 * the server's own and never sent.
 */
package store.dpos.com.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/**
 * Serves every request through handle, which is synchronized like start and reset, so the shared
 * JSON state (data, the menu rebuilt from it, orders and nextId) changes one request at a time.
 * reset runs from init: each menu item's _options key becomes its item_options array, and its
 * _current PLU list marks which copies of the shared toppings are defaults. handle joins the path
 * segments, sends each path to one method, and answers a Refusal with its code and any other
 * exception with 500. New orders go to the front of orders with ids from 5001, and their status
 * and driver position follow the time since _placed.
 */
class StoreServer {
    private class Refusal(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val server = MockWebServer()
    private var started = false
    private lateinit var data: JsonObject
    private lateinit var menu: JsonArray
    private val orders = ArrayList<JsonObject>()
    private var nextId = 5001L
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val hms = DateTimeFormatter.ofPattern("HH:mm:ss")

    init { reset() }

    /** Starts on a free loopback port (once) and returns the base URL, ending in "/". */
    @Synchronized
    fun start(): String {
        if (!started) {
            server.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            })
            server.start(InetAddress.getLoopbackAddress(), 0)
            started = true
        }
        return server.url("/").toString()
    }

    /** Reloads the data file: customers, orders and loyalty stamps return to their first state. */
    @Synchronized
    fun reset() {
        data = javaClass.getResourceAsStream("store.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
        val toppings = data.arr("toppings").objs()
        menu = data.arr("menu").deepCopy()
        menu.objs().forEach { header ->
            header.arr("menu_items").objs().forEach { item ->
                item.str("_options")?.let { item.add("item_options", data.getAsJsonObject("options").arr(it)) }
                item.getAsJsonArray("_current")?.let { current ->
                    val plus = current.map { it.asString }
                    item.add("item_groups", JsonArray().also { a ->
                        toppings.forEach { t -> a.add(t.deepCopy().also { it.addProperty("is_default", if (t.str("plu") in plus) 1 else 0) }) }
                    })
                }
                item.remove("_options")
                item.remove("_current")
            }
        }
        orders.clear()
        data.arr("orders").objs().forEach { orders.add(it) }
        nextId = 5001L
    }

    @Synchronized
    private fun handle(r: RecordedRequest): MockResponse = try {
        val p = params(r)
        val seg = r.requestUrl.pathSegments().filter { it.isNotEmpty() }
        when (seg.joinToString("/")) {
            "store/info" -> storeInfo(p)
            "store/locations" -> ok(obj("locations" to data.arr("locations").objs().filter { it.int("accountId") == p.int("account_id") }))
            "store/streets" -> ok(obj("streets" to data.arr("streets").objs().filter { it.int("_client") == p.int("client_id") }.map { it.clean() }))
            "store/times" -> times(p)
            "menu" -> { location(p); ok(menu) }
            "halfhalf" -> halfHalf(p)
            "cart/validate" -> validateCart(p)
            "cart/promocode" -> promoCode(p)
            "order/process" -> processOrder(p)
            "order/confirm" -> confirmOrder(p)
            "order/reorder" -> reorder(p)
            "order/driver" -> driver(p)
            "loyalty/redeem" -> redeemLoyalty(p)
            "customer/addresses" -> ok(obj("details" to obj("addresses" to member(p).arr("_addresses"))))
            "customer/orders" -> history(p)
            "customer/token" -> refreshToken(p)
            "customer/check_email" -> checkEmail(p)
            "customer/insert" -> insertCustomer(p)
            "customer/update" -> updateCustomer(p)
            "customer/loyalty" -> loyalty(p)
            "payment/client_token" -> { customer(p["access_token"]); ok(obj("clientToken" to "sandbox_" + uuid())) }
            "maps/api/geocode/json" -> ok(obj("results" to listOfNotNull(geocode(p["address"].orEmpty())
                    ?.let { obj("geometry" to obj("location" to obj("lat" to it.first, "lng" to it.second))) })))
            else -> when {
                seg.size == 2 && seg[0] == "deal" -> { location(p); ok(deal(seg[1]) ?: throw Refusal(404, "Deal ${seg[1]} not found")) }
                seg.size == 3 && seg[0] == "order" && seg[1] == "check" -> checkOrder(seg[2])
                else -> throw Refusal(404, "Not found")
            }
        }
    } catch (e: Exception) {
        if (e !is Refusal) e.printStackTrace()
        val code = (e as? Refusal)?.code ?: 500
        val message = if (e is Refusal) e.message else "Server error"
        // The reason phrase carries the message, so the app's HttpException reads "HTTP <code> <message>".
        MockResponse().setStatus("HTTP/1.1 $code $message").setBody(gson.toJson(obj("message" to message)))
    }

    // ---- request, JSON and lookup helpers ----

    private fun params(r: RecordedRequest): Map<String, String> {
        val m = HashMap<String, String>()
        val url = r.requestUrl
        url.queryParameterNames().forEach { m[it] = url.queryParameter(it).orEmpty() }
        val body = r.body.readUtf8()
        if (r.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true)
            body.split('&').filter { it.contains('=') }.forEach {
                val i = it.indexOf('=')
                m[URLDecoder.decode(it.substring(0, i), "UTF-8")] = URLDecoder.decode(it.substring(i + 1), "UTF-8")
            }
        return m
    }

    private fun Map<String, String>.int(k: String) = this[k]?.toIntOrNull() ?: 0
    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.num(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun JsonObject.int(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.arr(k: String): JsonArray = getAsJsonArray(k) ?: JsonArray().also { add(k, it) }
    private fun JsonArray.objs(): List<JsonObject> = map { it.asJsonObject }
    private fun JsonObject.clean() = JsonObject().also { o -> entrySet().filter { !it.key.startsWith("_") }.forEach { o.add(it.key, it.value) } }
    private fun obj(vararg p: Pair<String, Any?>) = JsonObject().also { o -> p.forEach { (k, v) -> o.add(k, gson.toJsonTree(v)) } }
    private fun ok(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun parse(json: String?): JsonObject = try {
        JsonParser.parseString(json ?: "").asJsonObject
    } catch (e: Exception) {
        throw Refusal(400, "Invalid cart")
    }
    private fun cents(v: Double) = Math.round(v * 100) / 100.0
    private fun money(v: Double) = String.format(Locale.US, "$%.2f", v)
    private fun uuid() = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun location(p: Map<String, String>): JsonObject = data.arr("locations").objs().firstOrNull {
        it.str("clientCode") == p["client_code"] || it.int("clientId") == p.int("client_id")
    } ?: throw Refusal(404, "Unknown store")

    private fun item(plu: String?): JsonObject? =
            menu.objs().flatMap { it.arr("menu_items").objs() }.firstOrNull { it.str("PLU") == plu }

    private fun customers() = data.arr("customers").objs()

    /** null for a guest (empty token); an unknown token is refused. */
    private fun customer(token: String?): JsonObject? =
            if (token.isNullOrEmpty()) null
            else customers().firstOrNull { it.str("accessToken") == token } ?: throw Refusal(401, "Invalid access token")

    private fun member(p: Map<String, String>) = customer(p["access_token"]) ?: throw Refusal(401, "Please sign up first")

    // ---- store ----

    private fun storeInfo(p: Map<String, String>): MockResponse {
        location(p)
        val info = data.getAsJsonObject("info").deepCopy()
        val st = info.getAsJsonObject("store")
        val now = LocalTime.now()
        val open = LocalTime.parse(st.str("open_time"))
        val isOpen = !now.isBefore(open) && !now.isAfter(LocalTime.parse(st.str("close_time")))
        st.addProperty("store_open", isOpen)
        st.addProperty("current_store_time", now.format(hms))
        if (!isOpen) st.addProperty("remaining_time", LocalTime.ofSecondOfDay(((open.toSecondOfDay() - now.toSecondOfDay()) + 86400L) % 86400).format(hms))
        st.add("upsell", gson.toJsonTree(st.arr("upsell").mapNotNull { item(it.asString) }))
        return ok(info)
    }

    /** Today's ASAP (while open) and every quarter hour from now + the estimate until closing. */
    private fun times(p: Map<String, String>): MockResponse {
        val info = data.getAsJsonObject("info")
        val st = info.getAsJsonObject("store")
        val est = info.getAsJsonObject(if (p["order_type"] == "pickup") "pickup" else "delivery").int("estimate_time")
        val open = LocalTime.parse(st.str("open_time")).toSecondOfDay() / 60
        val close = LocalTime.parse(st.str("close_time")).toSecondOfDay() / 60
        val now = LocalTime.now().toSecondOfDay() / 60
        val list = ArrayList<JsonObject>()
        if (now in open until close) list.add(obj("value" to "ASAP", "formattedString" to "ASAP"))
        var t = (maxOf(now + est, open) + 14) / 15 * 15
        while (t <= close) {
            val time = LocalTime.of(t / 60 % 24, t % 60)
            list.add(obj("value" to "$time:00", "formattedString" to time.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))))
            t += 15
        }
        return ok(obj("dates" to if (list.isEmpty()) emptyList<JsonObject>() else listOf(obj("date" to "today", "time" to list))))
    }

    private fun dealMenuItem(plu: String, add: Double = 0.0) = item(plu)!!.let {
        obj("plu" to plu, "description" to it.str("description"), "sellShop" to it.num("SellShop") + add,
                "sellDelivery" to it.num("SellDelivery") + add, "sellSpecial" to it.get("SellSpecial"),
                "num_toppings" to it.get("num_toppings"), "num_free_extra" to it.get("num_free_extra"),
                "item_option" to it.get("item_options"), "item_groups" to it.get("item_groups"))
    }

    private fun dealData(plu: String?) = data.arr("deals").objs().firstOrNull { it.str("deal_plu") == plu }

    private fun deal(plu: String): JsonObject? = dealData(plu)?.let { d ->
        d.clean().also { out ->
            out.add("selections", gson.toJsonTree(d.arr("selections").objs().map { s ->
                val items = s.arr("_items").map { dealMenuItem(it.asString) }
                s.clean().also { o ->
                    o.add("items", gson.toJsonTree(items))
                    if (s.int("deal_option_auto_add") == 1) o.add("deal_option_auto_plu", items[0])
                }
            }))
        }
    }

    private fun halfHalf(p: Map<String, String>): MockResponse {
        location(p)
        return ok(obj("sizes" to data.arr("halfhalf").objs().map { s ->
            s.clean().also {
                it.add("options", data.getAsJsonObject("options").arr(s.str("_options")!!))
                it.add("items", gson.toJsonTree(s.arr("_items").map { plu -> dealMenuItem(plu.asString, s.num("_add")) }))
            }
        }))
    }

    private fun geocode(address: String): Pair<Double, Double>? {
        val a = address.lowercase(Locale.US)
        data.arr("locations").objs().firstOrNull {
            it.num("lat") != 0.0 && a.startsWith(it.str("clientAddress")!!.lowercase(Locale.US)) && a.contains(it.str("clientSuburb")!!.lowercase(Locale.US))
        }?.let { return it.num("lat") to it.num("lng") }
        return data.arr("streets").objs().firstOrNull {
            a.contains(it.str("street")!!.lowercase(Locale.US)) && a.contains(it.str("suburb")!!.lowercase(Locale.US))
        }?.let { it.num("_lat") to it.num("_lng") }
    }

    // ---- cart ----

    private fun priced(i: JsonObject) = i.int("count") > 0 && i.num("price") != 0.0
    private fun line(i: JsonObject) = i.num("price") * i.int("count")
    private fun isDiscount(i: JsonObject) = i.str("is_discount") == "1"
    private fun discountable(i: JsonObject) = i.str("disable_discount") != "1" && i.str("drivers_tip") != "1" &&
            i.str("loyalty_reward") != "1" && !isDiscount(i)

    private fun root(items: List<JsonObject>, i: JsonObject, depth: Int = 0): JsonObject =
            items.firstOrNull { it !== i && i.str("parent_id") != null && it.str("cart_id") == i.str("parent_id") }
                    ?.takeIf { depth < 5 }?.let { root(items, it, depth + 1) } ?: i

    /** The line and its children and grandchildren (by parent_id). */
    private fun family(items: List<JsonObject>, i: JsonObject): List<JsonObject> {
        val kids = items.filter { it !== i && it.str("parent_id") != null && it.str("parent_id") == i.str("cart_id") }
        return listOf(i) + kids + kids.flatMap { k -> items.filter { it !== k && it.str("parent_id") != null && it.str("parent_id") == k.str("cart_id") } }
    }

    /** Total and discountable part, one group (top line with children, or half-and-half) at a time. */
    private fun totals(items: List<JsonObject>): Pair<Double, Double> {
        var total = 0.0
        var disc = 0.0
        items.groupBy { root(items, it).let { r -> (if (r.int("half_half") == 1) r.str("sub_id") else null) ?: r.str("cart_id") ?: r } }
                .values.forEach { g ->
                    val pr = g.filter { priced(it) }
                    val sum = pr.sumOf { line(it) }
                    total += sum
                    if (pr.all { discountable(it) }) disc += sum
                }
        return cents(total) to cents(disc)
    }

    /** Prices the promo discount lines again, then writes items and totals into the cart array. */
    private fun retotal(arr: JsonObject, items: List<JsonObject>) {
        val disc = totals(items.filter { !isDiscount(it) }).second
        items.filter { isDiscount(it) }.forEach { d ->
            promo(d.str("plu"))?.let { d.addProperty("price", -cents(disc * it.num("percent") / 100)) }
        }
        val (total, discountable) = totals(items)
        arr.add("items", gson.toJsonTree(items))
        arr.addProperty("total", total)
        arr.addProperty("discountable_total", discountable)
    }

    private fun checkStock(items: List<JsonObject>) = items.forEach {
        if (item(it.str("plu"))?.int("out_of_stock") == 1) throw Refusal(422, "${it.str("description")} is out of stock")
    }

    private fun minOrder(i: JsonObject) = dealData(i.str("plu"))?.num("min_order") ?: i.num("min_order")

    /** A deal line (special 1, top level) whose minimum order the rest of the cart does not reach. */
    private fun shortDeal(items: List<JsonObject>, total: Double) = items.firstOrNull { i ->
        val min = minOrder(i)
        i.int("special") == 1 && i.str("parent_id").isNullOrEmpty() && min > 0 && total - totals(family(items, i)).first < min
    }

    private fun validateCart(p: Map<String, String>): MockResponse {
        location(p)
        val arr = parse(p["cart_array"])
        val items = arr.arr("items").objs().toMutableList()
        checkStock(items)
        while (true) {
            val short = shortDeal(items, totals(items).first) ?: break
            // Adding is refused; on a delete the deals the cart no longer qualifies for go too.
            if (p["action"] != "delete") throw Refusal(422, "${short.str("description")} needs a minimum order of ${money(minOrder(short))}")
            val gone = family(items, short)
            items.removeAll { i -> gone.any { it === i } }
        }
        retotal(arr, items)
        val total = arr.num("total")
        val free = dealData(data.str("free_deal_plu"))?.takeIf { d -> total >= d.num("min_order") && items.none { it.str("plu") == d.str("deal_plu") } }
        return ok(obj("cart_array" to arr, "delivery_fee" to (if (p["order_type"] == "delivery") data.str("delivery_fee") else null),
                "page" to p["page"], "payment_type" to p["payment_type"],
                "free_item_special" to free?.let { obj("plu" to it.str("deal_plu"), "description" to it.str("description"), "count" to 1,
                        "price" to 0.0, "special" to 1, "min_order" to it.num("min_order")) }))
    }

    private fun promo(code: String?) = data.arr("promocodes").objs().firstOrNull { it.str("code").equals(code, true) }

    private fun promoCode(p: Map<String, String>): MockResponse {
        val code = p["promocode"].orEmpty().trim()
        val pc = promo(code) ?: return ok(obj("error" to true, "message" to "Promo code $code is not valid"))
        val arr = parse(p["cart_array"])
        val items = arr.arr("items").objs().toMutableList()
        return when {
            pc.has("percent") -> {
                if (items.any { isDiscount(it) && it.str("plu").equals(code, true) })
                    return ok(obj("error" to true, "message" to "Promo code $code is already applied"))
                if (totals(items).second < pc.num("min_order"))
                    return ok(obj("error" to true, "message" to "Promo code $code needs a minimum order of ${money(pc.num("min_order"))}"))
                items.add(obj("cart_id" to "promo-${pc.str("code")}", "plu" to pc.str("code"), "description" to pc.str("description"),
                        "count" to 1, "price" to 0.0, "special" to 0, "is_discount" to "1"))
                retotal(arr, items)
                ok(obj("error" to false, "message" to pc.str("message"), "cart_array" to arr))
            }
            pc.has("deal_plu") -> ok(obj("error" to false, "message" to pc.str("message"), "single_promo_code" to pc.str("single"),
                    "deal" to item(pc.str("deal_plu"))))
            else -> ok(obj("error" to false, "notification" to pc.str("notification"),
                    "item" to item(pc.str("item_plu"))!!.deepCopy().also {
                        it.addProperty("SellShop", pc.num("price"))
                        it.addProperty("SellDelivery", pc.num("price"))
                    }))
        }
    }

    // ---- orders ----

    private fun order(id: String?) = orders.firstOrNull { it.str("order_id") == id }

    private fun processOrder(p: Map<String, String>): MockResponse {
        fun refuse(code: Int, message: String) = ok(obj("success" to false, "response_code" to code, "message" to message))
        val loc = location(p)
        val cust = try { customer(p["access_token"]) } catch (e: Refusal) { return refuse(401, "Your session has expired, please sign in again") }
        val arr = parse(p["cart_array"])
        val items = arr.arr("items").objs()
        if (items.none { priced(it) || it.str("loyalty_reward") == "1" }) return refuse(2, "Your cart is empty")
        try { checkStock(items) } catch (e: Refusal) { return refuse(4, e.message!!) }
        val method = p["payment_method"].orEmpty().lowercase(Locale.US)
        if (method != "cash" && p["nonce"].isNullOrEmpty()) return refuse(3, "Payment was not completed")
        val delivery = p["order_type"] == "delivery"
        val est = data.getAsJsonObject("info").getAsJsonObject(if (delivery) "delivery" else "pickup").int("estimate_time").toLong()
        val now = LocalDateTime.now()
        val asked = p["order_time"].orEmpty()
        val requested = if (asked.isEmpty() || asked.equals("ASAP", true)) now.plusMinutes(est) else try {
            val date = p["future_date"]?.takeIf { it.isNotEmpty() && it != "today" }?.let { LocalDate.parse(it) } ?: LocalDate.now()
            date.atTime(if (asked.contains('M')) LocalTime.parse(asked.uppercase(Locale.US), DateTimeFormatter.ofPattern("h:mm a", Locale.US)) else LocalTime.parse(asked))
        } catch (e: Exception) {
            return refuse(10, "The requested time is not valid")
        }
        if (requested.isBefore(now)) return refuse(10, "The requested time is no longer available")
        val program = arr.get("loyaltyProgram")?.takeIf { it.isJsonObject }?.asJsonObject
        if (program != null && (cust == null || !redeemable(cust, program.str("tokens")))) return refuse(5, "The loyalty reward is no longer available")
        val address = cust?.arr("_addresses")?.objs()?.firstOrNull { delivery && it.int("address_id") == p.int("address_id") }
                ?.let { "${it.str("customer_street_number")} ${it.str("customer_street_name")}, ${it.str("customer_suburb")}" }
        val pos = address?.let { geocode(it) }
        retotal(arr, items)
        val id = nextId++
        items.forEach { if (isDiscount(it) || it.str("loyalty_reward") == "1" || it.str("drivers_tip") == "1") it.addProperty("excluded_from_reorder", true) }
        orders.add(0, obj("order_id" to id, "transaction_id" to "TX$id", "order_time" to now.format(stamp), "requested_time" to requested.format(stamp),
                "order_type" to p["order_type"], "payment_type" to (if (method == "cash") "cash" else "credit"), "total" to arr.num("total"),
                "items" to items, "delivery_address" to (if (delivery) address.orEmpty() else null), "order_status" to "Received",
                "is_completed" to false, "lat" to (pos?.first ?: 0.0), "lng" to (pos?.second ?: 0.0),
                "_customerId" to (cust?.int("customerId") ?: 0), "_clientId" to loc.int("clientId"), "_placed" to System.currentTimeMillis()))
        if (cust != null) {
            if (program != null) redeem(cust, program.str("tokens")!!)
            val n = data.getAsJsonObject("loyalty").int("number_of_orders")
            val stamps = cust.arr("_stamps")
            if (stamps.size() >= n) cust.arr("_tokens").add((0 until n).joinToString("_") { stamps.remove(0).asString })
            stamps.add(id)
        }
        return ok(obj("orderID" to "$id", "success" to true, "response_code" to 1, "message" to "Thank you, your order has been received"))
    }

    private fun checkOrder(id: String) = ok(if (order(id) != null) obj("success" to true, "message" to "ACCEPTED") else obj("success" to false, "message" to "FAILED"))

    private fun confirmOrder(p: Map<String, String>): MockResponse {
        val owner = customer(p["access_token"])?.int("customerId") ?: 0
        return ok(obj("success" to (order(p["order_id"])?.int("_customerId") == owner)))
    }

    /** Status moves on with the time since the order was placed. */
    private fun withStatus(o: JsonObject): JsonObject {
        val placed = o.get("_placed")?.asLong ?: return o.clean()
        val min = (System.currentTimeMillis() - placed) / 60000
        val delivery = o.str("order_type") == "delivery"
        val (status, done) = when {
            min < 10 -> "Received" to false
            min < 25 -> "Preparing" to false
            !delivery -> "Ready for pickup" to true
            min < 45 -> "On the way" to false
            else -> "Delivered" to true
        }
        return o.clean().also { it.addProperty("order_status", status); it.addProperty("is_completed", done) }
    }

    private fun history(p: Map<String, String>): MockResponse {
        val cust = customer(p["access_token"]) ?: return ok(obj("orders" to emptyList<Any>()))
        return ok(obj("orders" to orders.filter { it.int("_customerId") == cust.int("customerId") && it.int("_clientId") == p.int("client_id") }
                .map { withStatus(it) }))
    }

    private fun reorder(p: Map<String, String>): MockResponse {
        val cust = member(p)
        val o = order(p["order_id"])?.takeIf { it.int("_customerId") == cust.int("customerId") } ?: throw Refusal(404, "Order not found")
        val arr = parse(p["cart_array"])
        val items = arr.arr("items").objs().toMutableList()
        val prefix = "r${uuid().take(6)}-"
        o.arr("items").objs().filter { l -> l.get("excluded_from_reorder")?.asBoolean != true && item(l.str("plu"))?.int("out_of_stock") != 1 }
                .forEach { l ->
                    items.add(l.deepCopy().also { c ->
                        listOf("cart_id", "parent_id", "sub_id").forEach { k -> c.str(k)?.let { c.addProperty(k, prefix + it) } }
                    })
                }
        retotal(arr, items)
        return ok(arr)
    }

    private fun driver(p: Map<String, String>): MockResponse {
        val raw = orders.firstOrNull { it.str("transaction_id") == p["transaction_id"] }
        val o = raw?.let { withStatus(it) }
        if (raw == null || o == null || o.str("order_type") != "delivery" || o.get("is_completed").asBoolean)
            return ok(obj("geolocation" to emptyList<Any>(), "message" to "No driver assigned"))
        val store = location(mapOf("client_id" to "${raw.int("_clientId")}"))
        // The driver moves from the store to the customer over 45 minutes.
        val f = minOf(1.0, (System.currentTimeMillis() - (raw.get("_placed")?.asLong ?: 0L)) / 2_700_000.0)
        val (lat, lng) = if (o.num("lat") != 0.0) o.num("lat") to o.num("lng") else store.num("lat") to store.num("lng")
        return ok(obj("geolocation" to listOf(obj("lat" to store.num("lat") + (lat - store.num("lat")) * f,
                "lng" to store.num("lng") + (lng - store.num("lng")) * f, "driverName" to "Sam")), "message" to "Driver on the way"))
    }

    // ---- loyalty ----

    private fun redeemable(c: JsonObject, ids: String?): Boolean {
        val n = data.getAsJsonObject("loyalty").int("number_of_orders")
        val stamps = c.arr("_stamps").map { it.asString }
        return ids != null && (c.arr("_tokens").any { it.asString == ids } || stamps.size >= n && stamps.take(n).joinToString("_") == ids)
    }

    private fun redeem(c: JsonObject, ids: String) {
        if (!c.arr("_tokens").remove(gson.toJsonTree(ids))) repeat(data.getAsJsonObject("loyalty").int("number_of_orders")) { c.arr("_stamps").remove(0) }
    }

    private fun loyalty(p: Map<String, String>): MockResponse {
        val c = member(p)
        val l = data.getAsJsonObject("loyalty")
        return ok(obj("loyalty_plu" to l.str("loyalty_plu"), "number_of_orders" to l.int("number_of_orders"),
                "collected_items" to c.arr("_stamps").take(l.int("number_of_orders")).map { obj("id" to it.asLong) },
                "remaining_token" to c.arr("_tokens").map { obj("ids" to it.asString) }))
    }

    private fun redeemLoyalty(p: Map<String, String>): MockResponse {
        val c = member(p)
        val ids = p["tokens"]
        if (!redeemable(c, ids)) throw Refusal(422, "This loyalty reward is not available")
        val l = data.getAsJsonObject("loyalty")
        val program = l.getAsJsonObject("program").deepCopy().also { it.addProperty("tokens", ids) }
        return ok(obj("program" to program, "items" to l.arr("_items").mapNotNull { item(it.asString) }))
    }

    // ---- customers ----

    private fun emailTaken(email: String?) = customers().any { it.str("email").equals(email, true) }

    private fun checkEmail(p: Map<String, String>) = ok(if (emailTaken(p["email"]))
        obj("success" to false, "message" to "This email address is already registered") else obj("success" to true, "message" to "Email address is available"))

    private fun saved(c: JsonObject) = ok(obj("customer" to c.clean(), "success" to true, "message" to "Your details have been saved"))

    private fun insertCustomer(p: Map<String, String>): MockResponse {
        if (emailTaken(p["email"])) return ok(obj("customer" to null, "success" to false, "message" to "This email address is already registered"))
        val c = obj("customerId" to (customers().maxOf { it.int("customerId") } + 1), "accessToken" to "tok-" + uuid(), "isGuest" to false,
                "email" to p["email"], "_stamps" to emptyList<Any>(), "_tokens" to emptyList<Any>(), "_addresses" to emptyList<Any>())
        data.arr("customers").add(c)
        return saved(edit(c, p))
    }

    private fun updateCustomer(p: Map<String, String>) = saved(edit(member(p), p))

    private fun edit(c: JsonObject, p: Map<String, String>): JsonObject {
        mapOf("first_name" to "firstName", "last_name" to "lastName", "phone_number" to "phoneNumber",
                "unit_number" to "deliveryUnitNumber", "street_number" to "deliveryStreetNumber", "street" to "deliveryStreet",
                "suburb" to "deliverySuburb", "postcode" to "postcode", "lat" to "lat", "lng" to "lng")
                .forEach { (k, f) -> p[k]?.let { c.addProperty(f, it) } }
        if (p.int("client_id") > 0) c.addProperty("clientId", p.int("client_id"))
        val street = p["street"]
        val adds = c.arr("_addresses")
        if (street != null && adds.objs().none { it.str("customer_street_name") == street && it.str("customer_street_number") == p["street_number"] &&
                        it.int("client_id") == c.int("clientId") })
            adds.add(obj("address_id" to customers().flatMap { it.arr("_addresses").objs() }.maxOf { it.int("address_id") } + 1,
                    "client_id" to c.int("clientId"), "customer_street_number" to p["street_number"], "customer_street_name" to street,
                    "customer_suburb" to p["suburb"]))
        return c
    }

    private fun refreshToken(p: Map<String, String>): MockResponse {
        val c = (try { customer(p["access_token"]) } catch (e: Refusal) { null }) ?: return ok(obj("success" to false, "access_token" to null))
        c.addProperty("accessToken", "tok-" + uuid())
        return ok(obj("success" to true, "access_token" to c.str("accessToken")))
    }
}
