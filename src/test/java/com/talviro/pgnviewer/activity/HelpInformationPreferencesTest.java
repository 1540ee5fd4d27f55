package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import com.talviro.pgnviewer.R;
import unnamed.OpModeItem;

@RunWith(RobolectricTestRunner.class)
public class HelpInformationPreferencesTest {
    static void idle() throws Exception { for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(30); } }

    GameListActivity open3() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "three.pgn");
        try (FileWriter w = new FileWriter(f)) {
            for (int i = 1; i <= 3; i++)
                w.write("[Event \"E" + i + "\"]\n[Site \"S" + i + "\"]\n[White \"W" + i + "\"]\n[Black \"B" + i + "\"]\n[Result \"1-0\"]\n[ECO \"C20\"]\n\n1. e4 e5 1-0\n\n");
        }
        GameListActivity a = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle();
        return a;
    }

    static Intent clickDrawer(GameListActivity a, int id) {
        ListView drawer = a.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            OpModeItem it = (OpModeItem) drawer.getAdapter().getItem(i);
            if (it.key != null && it.key == id) shadowOf(drawer).performItemClick(i);
        }
        return shadowOf(a).getNextStartedActivity();
    }

    static void walk(PreferenceGroup g, String ind) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            System.out.println(ind + p.getClass().getSimpleName() + " " + p.getKey() + " " + p.getTitle());
            if (p instanceof PreferenceGroup) walk((PreferenceGroup) p, ind + "  ");
        }
    }

    @Test
    public void explore() throws Exception {
        GameListActivity a = open3();
        Intent first = shadowOf(a).getNextStartedActivity();
        System.out.println("first start: " + first);
        Intent help = clickDrawer(a, R.id.item_help);
        System.out.println("help=" + help);
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        System.out.println("help url=" + shadowOf(h.webView).getLastLoadDataWithBaseURL().data.substring(0, 400));
        Intent info = clickDrawer(a, R.id.item_information);
        InformationActivity in = Robolectric.buildActivity(InformationActivity.class, info).setup().get();
        System.out.println("info=" + shadowOf(in.webView).getLastLoadDataWithBaseURL().data);
        Intent prefs = clickDrawer(a, R.id.item_preferences);
        System.out.println("prefs=" + prefs + " " + prefs.getExtras());
        PgnViewerPreferencesActivity p = Robolectric.buildActivity(PgnViewerPreferencesActivity.class, prefs).setup().get();
        walk(p.getPreferenceScreen(), "");
    }
}
