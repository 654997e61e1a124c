/*
 * Builds the home list from the class names in the activity_000_classes array. Each row shows the
 * label that the package manager reports for the activity of that name, or the bare class name
 * when no such activity is registered. The array stays in a field so that a tapped row position
 * opens, through ActivityLauncher, the class at the same index. The remaining overrides set the
 * layout and tell MivorioActivity to use the toolbar, with no Up button and no custom window
 * colour.
 */
package com.mivorio.dev703272.app746070;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries under their titles; a tap opens one.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onItemClick maps a row position back to this array; titles is
        // filled in the same order, so row i always stands for classNames[i].
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        CharSequence[] titles = new CharSequence[classNames.length];
        PackageManager packageManager = getPackageManager();
        for (int i = 0; i < classNames.length; i++) {
            try {
                titles[i] = packageManager.getActivityInfo(new ComponentName(this, classNames[i]), 0)
                        .loadLabel(packageManager);
            }
            catch (PackageManager.NameNotFoundException e) {
                // An unregistered class name still gets a row, titled with the raw name.
                titles[i] = classNames[i];
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Class.forName resolves the stored name; when no class has that name, the tap opens
            // nothing.
            ActivityLauncher.launch(this, new Intent(this, Class.forName(classNames[position])));
        }
        catch (ClassNotFoundException ignore) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array, because the home screen has no parent screens.
        return new String[0];
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // With false, MivorioActivity leaves the Up button off.
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }
}
