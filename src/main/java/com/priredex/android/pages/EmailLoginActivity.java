/*
 * Hosts the email sign-in screen: a view pager with the login fragment on the first tab and the
 * register fragment on the second, linked to a tab bar. The back control reuses the id
 * editProfile_backWrap and leaves through onBackPressed.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priredex.android.R;
import com.priredex.android.adapters.pager.FragmentListPagerAdapter;
import com.priredex.android.util.AnalyticsHub;

public class EmailLoginActivity extends AppCompatActivity {

    @BindView(R.id.emailSignIn_tabs)
    protected TabLayout emailSignInTabs;
    @BindView(R.id.emailSignIn_viewPager)
    protected ViewPager emailSignInViewPager;
    @BindView(R.id.editProfile_backWrap)
    protected RelativeLayout editProfileBackWrap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_login);

        // Binding must come before setupViewPager, which uses the bound tab layout and pager.
        ButterKnife.bind(this);
        setupViewPager();
    }

    private void setupViewPager() {
        AnalyticsHub.getInstance().logEvent("EmailSignInOpened");

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());

        EmailLoginFragment emailLoginFragment = new EmailLoginFragment();
        EmailRegisterFragment emailRegisterFragment = new EmailRegisterFragment();

        // Pages are added in order, so the login fragment is index 0, which setCurrentItem
        // selects.
        adapter.addPage(emailLoginFragment, getResources().getString(R.string.email_login_login_title));
        adapter.addPage(emailRegisterFragment, getResources().getString(R.string.email_login_register_title));

        emailSignInViewPager.setAdapter(adapter);
        emailSignInViewPager.setCurrentItem(0);

        // Linking after the adapter is set lets the tab bar build one tab per page.
        emailSignInTabs.setupWithViewPager(emailSignInViewPager);
    }

    @OnClick(R.id.editProfile_backWrap)
    public void onBackClicked(){
        onBackPressed();
    }
}
