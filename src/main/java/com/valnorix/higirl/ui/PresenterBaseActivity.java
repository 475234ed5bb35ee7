/*
 * Builds an activity's screen from a PresenterView class named by the subclass. onCreate
 * instantiates that class by reflection, has it inflate its views with no parent, and sets its
 * root view as the content. getPresenter returns the same instance and creates one lazily if none
 * exists; onDestroy drops it.
 */
package com.valnorix.higirl.ui;

import android.os.Bundle;

import com.valnorix.higirl.ui.main.BaseActivity;

/**
 * 适合业务开发的基础ACtivity
 * <p/>
 * 主要快速实现MVP结构
 */
public abstract class PresenterBaseActivity<VH extends PresenterView> extends BaseActivity {
    private VH presenter;

    /**
     * The returned class needs a public no-argument constructor for newInstance to succeed.
     */
    protected abstract Class<VH> getRootView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            presenter = getRootView().newInstance();
            presenter.createView(getLayoutInflater(), null);
            setContentView(presenter.getRootView());
            addActivity(this);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected VH getPresenter() {
        if (presenter == null) {
            try {
                presenter = getRootView().newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            presenter.createView(getLayoutInflater(), null);
        }
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the destroyed activity no longer holds its views.
        presenter = null;

    }


}
