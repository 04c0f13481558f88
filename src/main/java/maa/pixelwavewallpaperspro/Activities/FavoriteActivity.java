/*
 * Hosts the favorites screen, where three tab buttons swap wallpaper, GIF or live-wallpaper
 * fragments into one container. The wallpaper fragment is loaded and its button highlighted when
 * the activity is created. Each click creates a new fragment, replaces the container's content
 * with an animated transaction, highlights the clicked button with the "clicked" colour, and
 * resets the other two buttons to the "click" colour. No transaction is added to the back stack,
 * so Back leaves the activity.
 */
package maa.pixelwavewallpaperspro.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.FavGifFragment;
import app.fragments.FavLiveFragment;
import app.fragments.FavWallpapersFragment;

import fonts.FontContextWrapper;

import maa.pixelwavewallpaperspro.R;

import ru.katso.livebutton.LiveButton;

public class FavoriteActivity extends AppCompatActivity {
    Typeface typeface;
    ImageView backIcon;
    LiveButton wallpapersButton, gifsButton, liveButton;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        wallpapersButton = findViewById(R.id.wallpapers);
        gifsButton = findViewById(R.id.gifs);
        liveButton = findViewById(R.id.live);
        // The live tab is hidden only on API 16 exactly; every other version shows all three tabs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            liveButton.setVisibility(View.GONE);

        }
        typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView developer = findViewById(R.id.dev);
        developer.setTypeface(typeface);
        wallpapersButton.setTypeface(typeface);
        gifsButton.setTypeface(typeface);
        liveButton.setTypeface(typeface);
        // The first selection only highlights the wallpaper button; the other two keep whatever
        // background the layout gives them.
        wallpapersButton.setBackgroundColor(getResources().getColor(R.color.clicked));
        FavWallpapersFragment favwallpagerFrag = new FavWallpapersFragment();
        // Replace with a tag removes any fragment already in the container, so only one favorites
        // list is attached at a time.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        t.replace(R.id.frame, favwallpagerFrag, "FragmentWallpapers");
        t.commit();
        // Clicking the active tab again still builds a fresh fragment and replaces the current
        // one, which reloads its list.
        wallpapersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpapersButton.setBackgroundColor(getResources().getColor(R.color.clicked));
                FavWallpapersFragment favwallpagerFrag = new FavWallpapersFragment();
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                t.replace(R.id.frame, favwallpagerFrag, "FragmentWallpapers");
                t.commit();
                gifsButton.setBackgroundColor(getResources().getColor(R.color.click));
                liveButton.setBackgroundColor(getResources().getColor(R.color.click));
            }
        });
        // Same steps as the wallpaper tab, with the GIF fragment under the "FragmentGif" tag.
        gifsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifsButton.setBackgroundColor(getResources().getColor(R.color.clicked));
                FavGifFragment favgifFrag = new FavGifFragment();
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                t.replace(R.id.frame, favgifFrag, "FragmentGif");
                t.commit();
                wallpapersButton.setBackgroundColor(getResources().getColor(R.color.click));
                liveButton.setBackgroundColor(getResources().getColor(R.color.click));
            }        });
        // Same steps again, with the live fragment under the "Fragmentlive" tag.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveButton.setBackgroundColor(getResources().getColor(R.color.clicked));
                FavLiveFragment favliveFragment = new FavLiveFragment();
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                t.replace(R.id.frame, favliveFragment, "Fragmentlive");
                t.commit();
                wallpapersButton.setBackgroundColor(getResources().getColor(R.color.click));
                gifsButton.setBackgroundColor(getResources().getColor(R.color.click));
            }
        });
    }
}
