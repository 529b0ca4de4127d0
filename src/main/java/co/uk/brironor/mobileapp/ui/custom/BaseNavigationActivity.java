package co.uk.brironor.mobileapp.ui.custom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.ui.campaign.CampaignModalActivity;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of CustomFragments: one root fragment in R.id.fragmentContainer with the others stacked on
 * it (hide + add), the title bar, the share button and the permission requests. Subclasses call
 * setContentView and then configureBaseUI.
 */
public abstract class BaseNavigationActivity extends AppCompatActivity implements FragmentListener {

    /**
     * Request code of requestPermissions(List, PermissionListener); 1 and 2 are the single
     * permission codes of Constants.
     */
    private static final int PERMISSIONS_REQUEST = 100;

    protected String logTag = getClass().getSimpleName();

    protected Toolbar toolbar;
    private TextView lblTitle;
    private View btnShare;

    private CustomFragment rootFragment;
    private CustomFragment currentFragment;
    private PermissionListener permissionListener;

    protected void configureBaseUI(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The fragments add options menus, so the toolbar is the action bar. lblTitle shows
            // the title instead of the toolbar's own.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        lblTitle = findViewById(R.id.lblTitle);

        btnShare = findViewById(R.id.btnShare);
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFragment != null) {
                        currentFragment.share();
                    }
                }
            });
        }
    }

    /**
     * Clears the stack and shows the given fragment as the only one.
     */
    protected void switchRootFragment(CustomFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        setStackPopping(null);
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        rootFragment = fragment;
        currentFragment = fragment;
    }

    /**
     * Pops every stacked fragment, revealing the root one.
     */
    protected void popToRoot() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            setStackPopping(rootFragment);
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Marks all fragments but keep as popping, so they leave without a transition and the ones
     * passed on the way do not fire their titles and page tags.
     */
    private void setStackPopping(CustomFragment keep) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomFragment && fragment != keep) {
                ((CustomFragment) fragment).setPopping(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (!currentFragment.allowBackNavigation()) {
                return;
            }
            currentFragment.backButtonPressed();
        }
        popBackStack(currentFragment);
    }

    //*****************************************************
    // FragmentListener
    //*****************************************************

    @Override
    public void popBackStack(CustomFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // The root fragment closes the activity
        if (manager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        if (fragment != null) {
            fragment.setPopping(true);
        }
        // The revealed fragment resumes through onHiddenChanged and becomes the current one
        manager.popBackStackImmediate();
        if (currentFragment != null && currentFragment != fragment) {
            currentFragment.onResumedFromBack();
        }
    }

    @Override
    public void navigateToNextFragment(CustomFragment currentFragment, CustomFragment nextFragment, String tag) {
        // The fragment on top is hidden, which may not be the caller (HomeFragment pushes
        // campaigns while another fragment shows).
        CustomFragment top = this.currentFragment != null ? this.currentFragment : currentFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (top != null) {
            transaction.hide(top);
        }
        // Service and CMS replies push fragments asynchronously, so state loss is allowed
        transaction.add(R.id.fragmentContainer, nextFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        this.currentFragment = nextFragment;
    }

    @Override
    public void displayTitle(String title) {
        if (lblTitle != null) {
            lblTitle.setText(title);
        }
    }

    @Override
    public void setCurrentFragment(CustomFragment fragment) {
        currentFragment = fragment;
        if (btnShare != null) {
            btnShare.setVisibility(fragment.shouldShare() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens a CMS node (a campaign content item) in CampaignModalActivity.
     */
    @Override
    public void showContent(String contentId) {
        Util.showProgressHUD(this);
        CMSProvider.getNode(this, contentId, new CMSListener() {
            @Override
            public void cmsResponseSuccess(CMSResponse response) {
                Util.hideProgressHUD();
                CampaignContentItemBase item = Util.createCampaignContentItem(response.getXml());
                if (item == null) {
                    ErrorManager.displayError(BaseNavigationActivity.this, GameError.ERR_CMS_GET_NODE_DEEP_LINK_FAILED);
                    return;
                }
                Intent intent = new Intent(BaseNavigationActivity.this, CampaignModalActivity.class);
                intent.putExtra(CampaignModalActivity.ARG_CONTENT_ITEM, item);
                startActivity(intent);
            }

            @Override
            public void cmsResponseError(CMSResponse response) {
                Util.hideProgressHUD();
                if (!ErrorManager.displayIfNetworkError(BaseNavigationActivity.this, response.getError())) {
                    ErrorManager.logError(response.getError(), "Failed to get node " + response.getRequest().getParams().get("id"), null);
                    ErrorManager.displayError(BaseNavigationActivity.this, GameError.ERR_CMS_GET_NODE_DEEP_LINK_FAILED);
                }
            }
        });
    }

    //*****************************************************
    // Permissions
    //*****************************************************

    private static String getPermission(int permissionCode) {
        switch (permissionCode) {
            case Constants.PERMISSION_CAMERA_REQUEST:
                return Manifest.permission.CAMERA;
            case Constants.PERMISSION_WRITE_EXTERNAL:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }

    @Override
    public boolean isPermissionGranted(int permissionCode) {
        // From Android 10 the storage permission no longer applies to the app's own shared files
        if (permissionCode == Constants.PERMISSION_WRITE_EXTERNAL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String permission = getPermission(permissionCode);
        return permission != null
                && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermission(int permissionCode) {
        String permission = getPermission(permissionCode);
        if (permission != null) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        }
    }

    @Override
    public void requestPermissions(List<Integer> permissionCodes, PermissionListener permissionListener) {
        List<String> permissions = new ArrayList<>();
        for (Integer code : permissionCodes) {
            if (!isPermissionGranted(code) && getPermission(code) != null) {
                permissions.add(getPermission(code));
            }
        }
        if (permissions.isEmpty()) {
            permissionListener.permissionRequestComplete();
            return;
        }
        this.permissionListener = permissionListener;
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera or storage permission is used on the next tap or resume
        Logger.d(logTag, "Permission request " + requestCode + " answered");
        if (requestCode == PERMISSIONS_REQUEST && permissionListener != null) {
            PermissionListener listener = permissionListener;
            permissionListener = null;
            listener.permissionRequestComplete();
        }
    }
}
