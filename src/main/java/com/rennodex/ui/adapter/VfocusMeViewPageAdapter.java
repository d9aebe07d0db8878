/*
 * Supplies the three swipeable pages of a ViewPager: the user center at position 0, the camera in
 * the middle at 1, and the square at 2. Fragment instances are created or reused once in the
 * constructor, and getItem only returns those stored references. The camera lock and preview
 * methods forward to the same camera fragment that the pager shows.
 */
package com.rennodex.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rennodex.ui.CameraFragment;
import com.rennodex.ui.SquareFragment;
import com.rennodex.ui.UserCenterFragment;

/**
 * 左右滑动切换的ViewPage Adapter
 */
public class VfocusMeViewPageAdapter extends FragmentPagerAdapter {
    
    private CameraFragment cameraFragment; // 相机
    private SquareFragment squareFragment; // 广场
    private UserCenterFragment userCenterFragment; // 个人中心
    
    public VfocusMeViewPageAdapter(FragmentManager fm) {
        super(fm);
        createFragments(fm);
    }

    public void lockCamera(){
    	// The null check guards the call, though createFragments always assigns a camera fragment
    	// before this can run.
    	if(cameraFragment!=null){
    		cameraFragment.setCameraLocked(true);
    	}
    }
    
    public void unlockCamera(){
    	if(cameraFragment!=null){
    		cameraFragment.setCameraLocked(false);
    	}
    }
    
    /**
     * All three fragments are built once, and getItem hands back these same instances. After the
     * activity is recreated, the pager shows the pages that fm restored, so those are kept.
     */
    private void createFragments(FragmentManager fm) {
        cameraFragment = new CameraFragment();
        squareFragment = new SquareFragment();
        userCenterFragment = new UserCenterFragment();
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof CameraFragment) {
                    cameraFragment = (CameraFragment) fragment;
                } else if (fragment instanceof SquareFragment) {
                    squareFragment = (SquareFragment) fragment;
                } else if (fragment instanceof UserCenterFragment) {
                    userCenterFragment = (UserCenterFragment) fragment;
                }
            }
        }
    }
    
    public void stopCameraPreview() {
        // Position 1 is the camera page, and getItem returns the stored instance rather than
        // building a new one.
        CameraFragment cameraFragment = (CameraFragment) getItem(1);
        if (cameraFragment != null) {
            cameraFragment.stopPreview();
        }
    }
    
    public void startCameraPreview() {
        CameraFragment cameraFragment = (CameraFragment) getItem(1);
        if (cameraFragment != null) {
            cameraFragment.startPreview();
        }
    }
    
    @Override
    public Fragment getItem(int item) {
        Fragment fragment;
        switch (item){
        case 0:
            fragment = userCenterFragment;  // 个人中心
            break;
        case 1:
            fragment = cameraFragment;      // 相机
            break;
        case 2:
            fragment = squareFragment;      // 广场
            break;
        // Any position outside 0 to 2 falls back to the camera page.
        default:
            fragment = cameraFragment;
        }
        
        return fragment;
    }

    @Override
    public int getCount() {
        // This count must match the cases handled in getItem.
        return 3; // 一共有三个页面：个人中心，相机，广场
    }
}
