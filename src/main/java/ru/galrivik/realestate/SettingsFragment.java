/*
 * Builds the settings and contact screen. It shows the app version and routes five views to one
 * click handler. Each click first logs an analytics event and then starts an external intent.
 * These open the add-listing page in a browser, an email chooser for a problem report or a plain
 * message, the store page for rating, or the dialer with the contact phone.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.MapBuilder;

import ru.galrivik.realestate.components.BaseFragment;

public class SettingsFragment extends BaseFragment implements
        View.OnClickListener {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated unattached; the fragment manager adds it to the container.
        View rootView = inflater.inflate(
                R.layout.frg_settings,
                container,
                false
        );
        AQuery aq = new AQuery(rootView);

        // The name stays null if the lookup fails, and string concatenation then shows "null"
        // after the label.
        String sVersionName = null;

        try {
            // Flags 0 ask only for basic package info, which includes versionName.
            sVersionName = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(),
                    0
            ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersion = (TextView) rootView.findViewById(R.id.version);
        // The label is the version string resource, a space, then the version name.
        tvVersion.setText(getResources().getString(R.string.version) + " " + sVersionName);

        // All five views share this fragment as listener; onClick tells them apart by view id.
        aq.id(R.id.report).clicked(this);
        aq.id(R.id.phone).clicked(this);
        aq.id(R.id.email).clicked(this);
        aq.id(R.id.assess).clicked(this);
        aq.id(R.id.place_ad).clicked(this);

        return rootView;
    }

    /**
     * При прикреплении фрагмента
     * указываем секцию
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(MainActivity.ARG_SECTION_NUMBER)
        );
    }

    @Override
    public void onClick(View v) {
        // A view id not listed here does nothing.
        switch (v.getId()) {
            case R.id.place_ad:
                tracker.send(MapBuilder.createEvent(
                        GA_NAME,
                        "requestAddOnSite",
                        "",
                        null
                ).build());

                String addUrl = "http://www.realty-app.example/kn/requestAdd?red";

                // ACTION_VIEW with an http URI lets any app that handles web links open the page.
                Intent place_ad = new Intent(Intent.ACTION_VIEW);
                place_ad.setData(Uri.parse(addUrl));
                startActivity(place_ad);

                break;
            case R.id.report:
                tracker.send(MapBuilder.createEvent(
                        GA_NAME,
                        "report",
                        "",
                        null
                ).build());

                Intent report = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of addresses; here it holds only the support address
                // from resources.
                report.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        getResources().getString(
                                R.string.support_email
                        )
                });
                report.putExtra(Intent.EXTRA_SUBJECT, "Проблема в приложении");
                // The message/rfc822 type narrows the chooser to apps that handle email.
                report.setType("message/rfc822");
                // The chooser is shown even when a default app exists, so the user picks the
                // client.
                startActivity(Intent.createChooser(report, "Выберите email клиент :"));

                break;
            case R.id.assess:
                tracker.send(MapBuilder.createEvent(
                        GA_NAME,
                        "assess",
                        "",
                        null
                ).build());

                Intent assess = new Intent(Intent.ACTION_VIEW);
                // The market URI opens the app's store page in an app that handles that scheme.
                assess.setData(Uri.parse("market://details?id=ru.galrivik.realestate"));
                // ActivityNotFoundException is thrown when no app handles the market scheme; it is
                // caught and logged, so the screen stays open. Only this case guards
                // startActivity.
                try {
                    startActivity(assess);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.phone:
                tracker.send(MapBuilder.createEvent(
                        GA_NAME,
                        "phone",
                        "",
                        null
                ).build());

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent phone = new Intent(Intent.ACTION_DIAL);
                phone.setData(
                        Uri.parse("tel: " + getResources().getString(R.string.contact_phone))
                );
                startActivity(phone);
                break;
            case R.id.email:
                tracker.send(MapBuilder.createEvent(
                        GA_NAME,
                        "emailMessage",
                        "",
                        null
                ).build());

                // Same as the report case apart from the event name and the subject line.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        getResources().getString(R.string.support_email)
                });
                email.putExtra(Intent.EXTRA_SUBJECT, "Сообщение");
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, "Выберите email клиент :"));
                break;
        }
    }
}
