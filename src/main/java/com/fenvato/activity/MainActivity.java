/*
 * Picks the first tab from the logged-in user's role and shows it: loginUser.getGoodsVisibility
 * decides whether the goods tab appears, and the goods tab opens first when it is visible, else
 * the waybill tab. Each tab click colours the chosen tab blue and the other grey, then replaces
 * the content of fl_main with a newly built fragment, so going back to a tab starts its fragment
 * afresh. The mine tab opens MineActivity on top instead of swapping content, and leaves the tab
 * colours as they were.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenvato.fragment.GoodsManagerFragment;
import com.fenvato.fragment.WaybillManageFragment;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The main screen: a tab row 货源 / 运单 / 我的 over the tab's content. The goods tab shows only for
 * the roles that see cargo listings.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tv_tab_goods)
    private TextView tv_tab_goods;
    @ViewInject(R.id.tv_tab_waybill)
    private TextView tv_tab_waybill;
    @ViewInject(R.id.tv_tab_mine)
    private TextView tv_tab_mine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getGoodsVisibility gives a View visibility constant; the check below reads it back from
        // the view, so the first tab follows what was applied.
        tv_tab_goods.setVisibility(loginUser.getGoodsVisibility());
        if (tv_tab_goods.getVisibility() == View.VISIBLE) {
            // The click handlers are called directly to reuse their select-and-show steps; neither
            // one uses its view argument.
            onGoodsTabClick(tv_tab_goods);
        } else {
            onWaybillTabClick(tv_tab_waybill);
        }
    }

    @Event(R.id.tv_tab_goods)
    private void onGoodsTabClick(View view) {
        selectTab(tv_tab_goods);
        showFragment(new GoodsManagerFragment());
    }

    @Event(R.id.tv_tab_waybill)
    private void onWaybillTabClick(View view) {
        selectTab(tv_tab_waybill);
        showFragment(new WaybillManageFragment());
    }

    @Event(R.id.tv_tab_mine)
    private void onMineTabClick(View view) {
        startActivity(new Intent(this, MineActivity.class));
    }

    private void selectTab(TextView tab) {
        // Only the goods and waybill tabs take part in selection; tv_tab_mine keeps its own
        // colour.
        tv_tab_goods.setTextColor(tab == tv_tab_goods ? Color.BLUE : Color.DKGRAY);
        tv_tab_waybill.setTextColor(tab == tv_tab_waybill ? Color.BLUE : Color.DKGRAY);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment fl_main held, and nothing goes on the back stack, so
        // Back leaves the activity instead of stepping through tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, fragment).commit();
    }
}
