package maa.pixelwavewallpaperspro.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AboutFragment;
import app.fragments.AnimeFragment;
import app.fragments.ArtistsFragment;
import app.fragments.GifFragment;
import app.fragments.LiveWallpaperFragment;

import fonts.FontContextWrapper;

import maa.pixelwavewallpaperspro.R;

import ru.katso.livebutton.LiveButton;

/**
 * The launcher: five tab buttons swap the list and About fragments into R.id.frame the way
 * FavoriteActivity swaps its tabs, the shuffle button in the top bar is left to the list
 * fragments, and three buttons open Favorites, the photo editor and the quotes maker.
 */
public class MainActivity extends AppCompatActivity {
    LiveButton[] tabs;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        ((TextView) findViewById(R.id.main_title)).setTypeface(typeface);
        tabs = new LiveButton[]{findViewById(R.id.gifs), findViewById(R.id.live), findViewById(R.id.anime),
                findViewById(R.id.artists), findViewById(R.id.about)};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setTypeface(typeface);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(tab);
                }
            });
        }
        opens(R.id.favorites, FavoriteActivity.class, typeface);
        opens(R.id.editor, Editor_Page.class, typeface);
        opens(R.id.quotes, QuotesMaker.class, typeface);
        // After a restart the fragment manager brings the shown tab back by itself.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    /** Marks the chosen tab and puts a new instance of its fragment in the frame. */
    void showTab(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(getResources().getColor(i == tab ? R.color.clicked : R.color.click));
        }
        Fragment fragment = tab == 0 ? new GifFragment() : tab == 1 ? new LiveWallpaperFragment()
                : tab == 2 ? new AnimeFragment() : tab == 3 ? new ArtistsFragment() : new AboutFragment();
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        t.replace(R.id.frame, fragment, "Tab" + tab);
        t.commit();
    }

    private void opens(int button, final Class<?> screen, Typeface typeface) {
        LiveButton liveButton = findViewById(button);
        liveButton.setTypeface(typeface);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }
}
