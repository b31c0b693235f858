/*
 * Hosts the five main tabs as pager pages with a bottom bar of text and icon pairs. initVP builds
 * the pages once, picking teacher or student versions of the teach and mine tabs from the stored
 * user's loginType. The shared click listener maps a tab's text or icon to a tab number.
 * switchFragmentPet then swaps every icon to its _y or _n drawable and moves the pager to match.
 * onBackPressed keeps the time of the last warning press so that leaving needs two presses close
 * together.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import kotlinx.android.synthetic.main.activity_main.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MyFragmentAdapter
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.view.fragment.PetFragment
import org.bridato.gyfc.mvvm.view.fragment.StudentMineFragment
import org.bridato.gyfc.mvvm.view.fragment.TeacherMineFragment
import org.bridato.gyfc.mvvm.view.fragment.homefragment.HomeFragment
import org.bridato.gyfc.mvvm.view.fragment.morefragment.MainMoreFragment
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.StudentTeachFragment
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.TeacherTeachFragment
import org.bridato.gyfc.mvvm.viewmodel.MainViewModel
import org.bridato.gyfc.util.UserUtils

class MainActivity : BaseActivity<MainViewModel>() {

    /**
     * Milliseconds of the last back press that showed the toast; 0 means none yet, so the first
     * press always only warns.
     */
    private var mLastExitTime: Long = 0

    override fun providerContentId(): Int {
        return R.layout.activity_main
    }

    override fun providerViewModel(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initVP()

        // Clicked views are matched by identity against the layout's views, so a tab's text and
        // icon lead to the same number. Numbers are 1-based and follow pager order plus one, so
        // pet is 4 and mine is 5.
        val listener = View.OnClickListener {
            when (it) {
                tv_main_home,
                iv_main_home,
                -> {
                    switchFragmentPet(1)
                }
                tv_main_teach,
                iv_main_teach,
                -> {
                    switchFragmentPet(2)
                }
                tv_main_more,
                iv_main_more,
                -> {
                    switchFragmentPet(3)
                }
                tv_main_mine,
                iv_main_mine,
                -> {
                    switchFragmentPet(5)
                }
                tv_main_pet,
                iv_main_pet,
                -> {
                    switchFragmentPet(4)
                }
            }
        }

        // The listener only hears views listed here, so a new tab needs an entry both in this
        // array and in the when above.
        setOnClickListener(
            arrayOf(
                tv_main_home,
                iv_main_home,
                tv_main_teach,
                iv_main_teach,
                tv_main_mine,
                iv_main_mine,
                tv_main_more,
                iv_main_more,
                tv_main_pet,
                iv_main_pet
            ), listener
        )
    }

    /**
     * Four-tab selection: the chosen item's icon gets its _y drawable, the others get _n, and the
     * pager shows page item minus 1. The pet icon is left unchanged, and any item outside 1..4
     * does nothing.
     */
    private fun switchFragment(item: Int) {
        when (item) {
            1 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_y)
                iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                iv_main_more.setImageResource(R.drawable.svg_more_n)
                vp_ns_main.currentItem = 0
            }
            2 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_n)
                iv_main_teach.setImageResource(R.drawable.svg_teach_y)
                iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                iv_main_more.setImageResource(R.drawable.svg_more_n)
                vp_ns_main.currentItem = 1
            }
            3 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_n)
                iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                iv_main_more.setImageResource(R.drawable.svg_more_y)
                iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                vp_ns_main.currentItem = 2
            }
            4 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_n)
                iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                iv_main_mine.setImageResource(R.drawable.svg_mine_y)
                iv_main_more.setImageResource(R.drawable.svg_more_n)
                vp_ns_main.currentItem = 3
            }

        }
    }
    /**
     * Five-tab selection used by the click listener. Every icon is set, the chosen one to _y, and
     * the pager moves to item minus 1. For example, 5 marks the mine icon and shows page 4. An
     * item outside 1..5 changes nothing.
     */
    private fun switchFragmentPet(item: Int) {
        when (item) {
            1 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_y)
                iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                iv_main_more.setImageResource(R.drawable.svg_more_n)
                vp_ns_main.currentItem = 0
                iv_main_pet.setImageResource(R.drawable.svg_pet_n)
            }
            2 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_n)
                iv_main_teach.setImageResource(R.drawable.svg_teach_y)
                iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                iv_main_more.setImageResource(R.drawable.svg_more_n)
                vp_ns_main.currentItem = 1
                iv_main_pet.setImageResource(R.drawable.svg_pet_n)
            }
            3 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_n)
                iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                iv_main_more.setImageResource(R.drawable.svg_more_y)
                iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                vp_ns_main.currentItem = 2
                iv_main_pet.setImageResource(R.drawable.svg_pet_n)
            }
            4 -> {
                    iv_main_home.setImageResource(R.drawable.svg_home_n)
                    iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                    iv_main_more.setImageResource(R.drawable.svg_more_n)
                    iv_main_mine.setImageResource(R.drawable.svg_mine_n)
                    iv_main_pet.setImageResource(R.drawable.svg_pet_y)
                    vp_ns_main.currentItem = 3
            }
            5 -> {
                iv_main_home.setImageResource(R.drawable.svg_home_n)
                iv_main_teach.setImageResource(R.drawable.svg_teach_n)
                iv_main_mine.setImageResource(R.drawable.svg_mine_y)
                iv_main_more.setImageResource(R.drawable.svg_more_n)
                vp_ns_main.currentItem = 4
                iv_main_pet.setImageResource(R.drawable.svg_pet_n)
            }

        }
    }

    private fun initVP() {
        // Keeps pages within three of the current one alive; from page 0 that is pages 0 to 3, so
        // only page 4 may be torn down and rebuilt.
        vp_ns_main.offscreenPageLimit = 3
        // With no stored user the loginType is null, which is not 2, so the student versions are
        // used.
        val teacher = UserUtils.instance.getUserInfo()?.loginType == 2
        // This order fixes the pager positions that switchFragmentPet relies on: 0 home, 1 teach,
        // 2 more, 3 pet, 4 mine.
        val list = arrayListOf(
            HomeFragment(),
            if (teacher) TeacherTeachFragment() else StudentTeachFragment(),
            MainMoreFragment(),
            PetFragment(),
            if (teacher) TeacherMineFragment() else StudentMineFragment()
        )
        vp_ns_main.adapter = MyFragmentAdapter(supportFragmentManager, list)
    }

    // Exits only on a second back press within two seconds
    override fun onBackPressed() {
        val exitTime = System.currentTimeMillis()
        // Presses at 10000 and 11500 ms differ by 1500, so the second one exits. Presses at 10000
        // and 12500 differ by 2500, so the second one only warns and restarts the window. A gap of
        // exactly 2000 exits.
        if (exitTime - mLastExitTime > 2000) {
            mLastExitTime = exitTime
            showToast(getString(R.string.exit_again))
        } else {
            super.onBackPressed()
        }
    }
}
