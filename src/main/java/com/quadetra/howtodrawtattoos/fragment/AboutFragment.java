/*
 * Builds the about screen. It fills the version, contact email and developer labels, shows an
 * ads-consent row only to users that ConsentSDK places in the EEA, and wires buttons that open a
 * contact email sheet and a privacy policy dialog. The email and policy text come from values
 * stored through Prefs, and the version comes from the package manager. initConsentSDK runs before
 * the consent button gets its listener, because that click handler uses the consentSDK field the
 * call sets. All of this happens once, in onCreateView.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.Helper;

public class AboutFragment extends Fragment {

    TextView textViewVersion;
    TextView textViewEmail;
    TextView textViewDeveloper;
    Button buttonContactUs;
    Button buttonPrivacyPolicy;
    LinearLayout linearConsent;
    TextView textViewConsent;
    Button buttonConsentSetting;
    /**
     * Built by initConsentSDK during onCreateView and used later by the consent button to ask the
     * user again.
     */
    private ConsentSDK consentSDK;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        textViewVersion = view.findViewById(R.id.textview_version);
        textViewEmail = view.findViewById(R.id.textview_email);
        textViewDeveloper = view.findViewById(R.id.textview_developer);
        buttonContactUs = view.findViewById(R.id.button_contact_us);
        buttonPrivacyPolicy = view.findViewById(R.id.button_privacy_policy);

        linearConsent = view.findViewById(R.id.linear_consent);
        textViewConsent = view.findViewById(R.id.textview_consent_status);
        buttonConsentSetting = view.findViewById(R.id.button_consent_setting);

        try {
            // The flag 0 asks for no extra package details, and only versionName is read. If the
            // lookup throws, the exception is printed and the version label keeps its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getContext().getPackageName(),0);
            String version = pInfo.versionName;
            textViewVersion.setText("Version : "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Prefs returns the empty string when no publisher email is stored, so the label then
        // reads just "Email : ".
        textViewEmail.setText("Email : "+ Prefs.getString(Constant.PUBLISHER_EMAIL,""));
        textViewDeveloper.setText("Developer : "+getString(R.string.publisher_name));

        initConsentSDK(getActivity());
        // Outside the EEA the consent row is hidden and its button never gets a listener.
        if (ConsentSDK.isUserLocationWithinEea(getContext())){
            linearConsent.setVisibility(View.VISIBLE);
            // The first label comes from the stored consent choice, and the callback below
            // replaces it after a new request.
            String status = ConsentSDK.isConsentPersonalized(getContext()) ? "Personalize" : "Non-Personalize";
            textViewConsent.setText("Ads Consent : "+status);


            buttonConsentSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    consentSDK.requestConsent(new ConsentSDK.ConsentStatusCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus){
                            String status = "";

                            // Maps the callback code to a label. Codes -1, 0 and 1 have text; any
                            // other code leaves status empty, so the label reads "Ads Consent : ".
                            switch (consentStatus) {
                                case -1:
                                    status = "Error accrued";
                                    break;
                                case 0:
                                    status = "Non-Personalize";
                                    break;
                                case 1:
                                    status = "Personalized";
                                    break;
                                default:
                                    break;
                            }
                            textViewConsent.setText("Ads Consent : "+status);
                        }
                    });
                }
            });
        }else {
            linearConsent.setVisibility(View.GONE);
        }

        buttonContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(getActivity());
                // The sheet reads the "title" and "subject" arguments in its onCreateView, so both
                // keys are set here before show is called.
                EmailSheetFragment emailSheetFragment = new EmailSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title","Contact Us");
                bundle.putString("subject","");
                emailSheetFragment.setArguments(bundle);
                emailSheetFragment.show(getActivity().getSupportFragmentManager(),emailSheetFragment.getTag());
            }
        });

        buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(getActivity());
                WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment();
                webViewDialogFragment.setTitle(getString(R.string.menu_privacy_policy));
                // The dialog gets the stored policy text under PRIVACY_POLICY, a different key
                // from the PRIVACY_POLICY_URL used for consent. The text is empty when none is
                // stored.
                webViewDialogFragment.setDescription(Prefs.getString(Constant.PRIVACY_POLICY,""));
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(),"privacy_policy");
            }
        });

        return view;
    }

    private void initConsentSDK(Context context) {
        // With no stored URL the built-in default is used, while the publisher id falls back to an
        // empty string.
        String privacyUrl = Prefs.getString(Constant.PRIVACY_POLICY_URL,Constant.DEFAULT_PRIVACY_POLICY_URL);
        // Initialize the Consent SDK
        consentSDK = new ConsentSDK.Builder(context)
                .addCustomLogTag("GDPR") // Add custom tag Optional
                .addPrivacyPolicy(privacyUrl) // Add your privacy policy url
                .addPublisherId(Prefs.getString(Constant.ADMOB_PUBLISHER_ID,""))
                // Add your admob publisher id
                .build();
    }
}
