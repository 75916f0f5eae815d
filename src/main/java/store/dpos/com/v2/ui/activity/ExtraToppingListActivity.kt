/*
 * Shows the extra toppings of one group passed in by intent, lets the user select them through
 * ExtraToppingAdapter, and returns the edited group to the caller. The adapter calls back through
 * OnAddExtraToppingChecker to ask whether another topping may be added, to change the free-topping
 * counter and to refresh the remaining count. The result stays RES_DEFAULT unless Apply is
 * pressed, which writes the adapter's list back into the group and sets RES_SUCCESS. Closing or
 * going back while toppings are selected asks for confirmation first.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_extra_topping_list.*

import store.dpos.com.R
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.menu.OOGroupedExtraTopping
import store.dpos.com.v2.ui.adapter.ExtraToppingAdapter
import store.dpos.com.v2.util.CurrentLocationMgr

class ExtraToppingListActivity : AppCompatActivity(), ExtraToppingAdapter.OnAddExtraToppingChecker {

    companion object {
        val BDL_FREE_TOPPINGS_LEFT = "BDL_FREE_TOPPINGS_LEFT"
        val BDL_TOPPINGS_LEFT = "BDL_TOPPINGS_LEFT"
        val BDL_GROUPED_EXTRA = "BDL_GROUPED_EXTRA"
        val BDL_HALF_TOPPING_PRICE = "BDL_HALF_TOPPING_PRICE"

        val RES_DEFAULT = 0
        val RES_SUCCESS = 1
    }

    /**
     * Holds the limit from the intent, while toppingsLeft is recomputed from it against
     * initiallySelected after each change.
     */
    var originalToppingsLeft = 0
    var toppingsLeft = 0
    var initiallySelected = 0

    var halfToppingPrice = false

    var freeToppingsLeft = 0


    var groupedExtraTopping: OOGroupedExtraTopping? = null
    var adapter: ExtraToppingAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_topping_list)
        // Set first so that leaving by close, back or a null group returns RES_DEFAULT with no
        // data.
        setResult(RES_DEFAULT)

        originalToppingsLeft = intent.getIntExtra(BDL_TOPPINGS_LEFT, 0)
        freeToppingsLeft = intent.getIntExtra(BDL_FREE_TOPPINGS_LEFT, 0)
        toppingsLeft = originalToppingsLeft

        groupedExtraTopping = intent.getParcelableExtra(BDL_GROUPED_EXTRA)

        halfToppingPrice = intent.getBooleanExtra(BDL_HALF_TOPPING_PRICE, false)

        // Finishing here keeps init from running, so the non-null assertion on the group in init
        // is never reached with null.
        if (groupedExtraTopping == null) {
            finish()
            return
        }

        // Toppings already selected on entry are the baseline, so they do not use up toppingsLeft.
        initiallySelected = groupedExtraTopping?.extraToppings?.filter {
            it.isSelected
        }?.size ?: 0

        init()
    }

    fun init() {
        btnApply.setOnClickListener {
            setDataAndFinish()
        }

        txtToppingsLeft.text = "$toppingsLeft"
        txtFreeToppingsLeft.text = "$freeToppingsLeft"

        rvExtraToppings.layoutManager = LinearLayoutManager(this)
        adapter = ExtraToppingAdapter(groupedExtraTopping!!.extraToppings, halfToppingPrice, this)
        rvExtraToppings.adapter = adapter

        updateFreeToppingView()

        imgClose.setOnClickListener {
            checkAndExit()
        }

        CurrentLocationMgr.setButtonTheme(btnApply)
    }

    private fun checkAndExit() {
        // Prompts whenever any topping is selected, including toppings that were already selected
        // on entry.
        if (adapter?.getSelectedToppings() == null || adapter?.getSelectedToppings().isNullOrEmpty()) {
            finish()
        } else {
            showExitDialog()
        }
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.confirm_action)
                .setMessage(R.string.cancel_toppings)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    finish()
                }
                .create()
                .show()
    }

    private fun updateFreeToppingView() {
        viewFreeToppings.visibleIf(hasRemainingFree())
    }

    override fun onBackPressed() {
        checkAndExit()
    }


    /**
     * With no adapter the result stays RES_DEFAULT and only finish runs.
     */
    private fun setDataAndFinish() {
        if (adapter != null) {
            val intent = Intent()
            // The adapter's list replaces the group's list before the group is put into the result
            // intent.
            groupedExtraTopping?.extraToppings = adapter!!.extraToppings
            intent.putExtra(BDL_GROUPED_EXTRA, groupedExtraTopping)
            setResult(RES_SUCCESS, intent)
        }

        finish()
    }

    /**
     * The adapter calls this before it adds a topping.
     */
    override fun isAdditionValid() = toppingsLeft > 0

    override fun hasRemainingFree(): Boolean {
        return freeToppingsLeft > 0
    }

    /**
     * These counters do not refresh the free-topping panel's visibility, which only init and
     * updateAddedToppings recompute.
     */
    override fun addToFree() {
        //for adding
        freeToppingsLeft++
        txtFreeToppingsLeft.text = "$freeToppingsLeft"
    }

    override fun removeToFree() {
        //for removing
        freeToppingsLeft--
        txtFreeToppingsLeft.text = "$freeToppingsLeft"
    }

    override fun showLimitExceeded() {
        Toast.makeText(this, "You have reached the Extra Toppings limit ", Toast.LENGTH_LONG).show()
    }

    override fun updateAddedToppings() {
        if (adapter != null) {
            val selectedCount = adapter!!.getSelectedToppings().size

            // Both branches give originalToppingsLeft minus (selectedCount minus
            // initiallySelected). With 5 left and 2 selected on entry, selecting 4 gives 3, and
            // selecting 1 gives 6.
            if (selectedCount > initiallySelected) {
                toppingsLeft = originalToppingsLeft - (selectedCount - initiallySelected)
            } else {
                toppingsLeft = originalToppingsLeft + (initiallySelected - selectedCount)
            }

            txtToppingsLeft.text = "$toppingsLeft"
        }

        updateFreeToppingView()
    }
}
