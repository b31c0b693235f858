/*
 * A bottom-sheet dialog that lets the user pick one membership option from two lists, a two-column
 * grid and a vertical list, and then passes the chosen MemberConfig to the caller when pay is
 * tapped. initView builds both lists with mirrored click handlers: a click unchecks every item in
 * the other adapter, checks only the matching ids in its own, stores the item in config and shows
 * its price in the service label. setData must run after initView, because it fills the adapters
 * that initView creates, and it preselects the first year item, or failing that the first plan
 * item.
 */
package org.bridato.gyfc.widget

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MemberSelectAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.MemberConfig

/**
 * Only one item across both lists is selected at a time. config mirrors that item and is what the
 * pay button passes to callback. The fragment manager recreates the dialog without arguments, and
 * that copy has no callback.
 */
class MemberDialog(private val callback: (MemberConfig) -> Unit = {}) : BaseBottomSheetDialogFragment() {
    /**
     * Set only by setData from a non-empty list or by an item click. If both lists are empty and
     * nothing is clicked, tapping pay does nothing.
     */
    private lateinit var config: MemberConfig
    private lateinit var tvEduService: TextView //教学服务费
    private lateinit var tvMemberPay: TextView
    private lateinit var tvMemberYear: TextView //年费（份数）
    private lateinit var tvMemberPlan: TextView //年费（份数）
    private lateinit var rvMemberYear: RecyclerView
    private lateinit var rvMemberPlan: RecyclerView
    private lateinit var mMemberYearAdapter: RecyclerAdapter<MemberConfig>
    private lateinit var mMemberPlanAdapter: RecyclerAdapter<MemberConfig>

    override fun providerLayout(): Int {
        return R.layout.dialog_member
    }

    override fun initView() {
        super.initView()
        tvEduService = mDialogView.findViewById(R.id.edu_service)
        tvMemberPay = mDialogView.findViewById(R.id.pay_member)
        mDialogView.findViewById<ImageView>(R.id.close_member_dialog)
            .setOnClickListener { dismiss() }
        tvMemberYear = mDialogView.findViewById(R.id.member_year)
        rvMemberYear = mDialogView.findViewById(R.id.member_year_rv)
        rvMemberYear.layoutManager = GridLayoutManager(mDialogView.context, 2)
        rvMemberYear.addItemDecoration(SpaceItemDecoration(12, 0, 12, 24, 2))

        mMemberYearAdapter = RecyclerAdapter()
        mMemberYearAdapter.addDelegateAdapter(MemberSelectAdapter(object :
            OnItemClickListener<MemberConfig> {
            override fun onClick(t: MemberConfig) {
                // Clearing the plan list here, and the year list in the mirror handler below, is
                // what keeps the single selection across both lists; notifyDataSetChanged redraws
                // every row because any checked flag may have flipped.
                mMemberPlanAdapter.getAllData().forEach { it.checked = false }
                mMemberPlanAdapter.notifyDataSetChanged()
                // Selection matches on id, not identity: clicking an item with id 7 leaves checked
                // every year item whose id is 7 and no others, so entries sharing an id would all
                // show as checked.
                mMemberYearAdapter.getAllData().forEach { it.checked = it.id == t.id }
                mMemberYearAdapter.notifyDataSetChanged()
                config = t
                tvEduService.text = "教学服务：${t.price}"
            }
        }))
        rvMemberYear.adapter = mMemberYearAdapter

        tvMemberPlan = mDialogView.findViewById(R.id.member_plan)
        rvMemberPlan = mDialogView.findViewById(R.id.member_plan_rv)
        rvMemberPlan.layoutManager = LinearLayoutManager(mDialogView.context, RecyclerView.VERTICAL, false)
        rvMemberPlan.addItemDecoration(SpaceItemDecoration(0, 0, 0, 24, 1))

        mMemberPlanAdapter = RecyclerAdapter()
        mMemberPlanAdapter.addDelegateAdapter(MemberSelectAdapter(object :
            OnItemClickListener<MemberConfig> {
            override fun onClick(t: MemberConfig) {
                mMemberYearAdapter.getAllData().forEach { it.checked = false }
                mMemberYearAdapter.notifyDataSetChanged()
                mMemberPlanAdapter.getAllData().forEach { it.checked = it.id == t.id }
                mMemberPlanAdapter.notifyDataSetChanged()
                config = t
                tvEduService.text = "教学服务：${t.price}"
            }
        }))
        rvMemberPlan.adapter = mMemberPlanAdapter



        tvMemberPay.setOnClickListener {
            // Without this guard, reading the unset lateinit config would throw
            // UninitializedPropertyAccessException.
            if (!::config.isInitialized) return@setOnClickListener
            callback(config)
            dismiss()
        }
    }

    // Replaces both lists and, if either is non-empty, preselects its first entry and shows that
    // entry's price; it also writes the two count labels, so 3 year items and 0 plan items give
    // 年费（3） and 年费（0）. Calling it before initView throws, because the adapters and views are
    // lateinit.
    fun setData(yearData: ArrayList<MemberConfig>, planData: ArrayList<MemberConfig>) {
        mMemberYearAdapter.setDataList(yearData)
        mMemberPlanAdapter.setDataList(planData)
        // Plan items are preselected only when the year list is empty; if both lists are empty,
        // config keeps whatever value it already had.
        if (yearData.size != 0) {
            config = yearData[0]
            mMemberYearAdapter.getAllData()[0].checked = true
            mMemberYearAdapter.notifyDataSetChanged()
            tvEduService.text = "教学服务：${mMemberYearAdapter.getAllData()[0].price}"
        } else if (planData.size != 0) {
            config = planData[0]
            mMemberPlanAdapter.getAllData()[0].checked  = true
            mMemberPlanAdapter.notifyDataSetChanged()
            tvEduService.text = "教学服务：${mMemberPlanAdapter.getAllData()[0].price}"
        }


        tvMemberYear.text = "年费（${yearData.size}）"
        tvMemberPlan.text = "年费（${planData.size}）"
    }
}
