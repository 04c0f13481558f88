/*
 * Builds a static about screen: it inflates its layout, sets one arcade font loaded from the app's
 * assets on its titles, texts and privacy button, and wires three buttons that open profile and
 * privacy-policy web addresses through ACTION_VIEW intents. It also hides the shuffle button owned
 * by the hosting activity, which the wallpaper list screen shows again after it loads.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import maa.pixelwavewallpaperspro.R;

import ru.katso.livebutton.LiveButton;

public class AboutFragment extends Fragment {
    TextView appTitle;
    TextView devTitle;
    ImageButton shuffleButton;
    TextView appName_Dev;
    ImageButton facebookButton;
    ImageButton instagramButton;
    TextView aboutMeText;
    TextView artistsTitle;
    TextView artistsText;
    TextView contactTitle;
    TextView privacyTitle;
    LiveButton privacyButton;
    Typeface fontArcade;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // This is loaded from assets on each onCreateView. getActivity() is non-null here because
        // the fragment is attached while its view is being created.
        fontArcade = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        appTitle = rootView.findViewById(R.id.title_app);
        appName_Dev = rootView.findViewById(R.id.dev_title_app);
        devTitle = (TextView) rootView.findViewById(R.id.title_dev);
        aboutMeText = (TextView) rootView.findViewById(R.id.textaboutme);
        artistsTitle = (TextView) rootView.findViewById(R.id.about_artists);
        artistsText = (TextView) rootView.findViewById(R.id.textaboutartists);
        contactTitle = (TextView) rootView.findViewById(R.id.about_contact);
        privacyTitle = (TextView) rootView.findViewById(R.id.about_pp);
        privacyButton = (LiveButton) rootView.findViewById(R.id.pp_btn);
        // Each single space becomes two, e.g. "hi there" becomes "hi  there". The dialog titles in
        // these fragments are written with the same double spaces.
        String txtAP = getResources().getString(R.string.aboutme).replace(" ", "  ");
        aboutMeText.setText(txtAP);
        String txtAA = getResources().getString(R.string.artworktext).replace(" ", "  ");
        artistsText.setText(txtAA);
        artistsTitle.setTypeface(fontArcade);
        appTitle.setTypeface(fontArcade);
        appName_Dev.setTypeface(fontArcade);
        devTitle.setTypeface(fontArcade);
        aboutMeText.setTypeface(fontArcade);
        artistsText.setTypeface(fontArcade);
        contactTitle.setTypeface(fontArcade);
        privacyTitle.setTypeface(fontArcade);
        privacyButton.setTypeface(fontArcade);
        appTitle.setTypeface(fontArcade);
        facebookButton = rootView.findViewById(R.id.facebook);
        instagramButton = rootView.findViewById(R.id.instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is first limited to one app package, so the profile opens in that app
                // when it is installed.
                Uri uri = Uri.parse("https://www.instagram.com/example_user");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.instagram.android");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Without that app, startActivity throws ActivityNotFoundException. The same
                    // address is then sent with no package, so any app that handles web links can
                    // open it.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/example_user")));
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/example.user")));
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://apps.example/privacypolicy.html";
                // The address is set through setData instead of the constructor, which gives the
                // same ACTION_VIEW intent.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });
        // The button is in the activity's layout, not in rootView, so it is found through
        // getActivity(). It is hidden here and made visible again by the anime list after a
        // successful load.
        shuffleButton = getActivity().findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        return rootView;
    }
}
