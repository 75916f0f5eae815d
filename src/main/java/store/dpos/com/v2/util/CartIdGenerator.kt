package store.dpos.com.v2.util

import java.util.UUID

/** Ids for cart lines, unique so that children can point at their parent. */
object CartIdGenerator {
    fun generateCartId(): String = UUID.randomUUID().toString()
}
