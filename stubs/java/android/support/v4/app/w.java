// Stand-in for the support library's FragmentPagerAdapter (obfuscated android.support.v4.app.w):
// a PagerAdapter whose pages are fragments; a(int) is getItem(int).
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class w extends PagerAdapter {
    private final t fragmentManager;

    public w(t fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = a(position);
        fragmentManager.attach(f, container);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentManager.detach((Fragment) object, container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).view == view;
    }
}
