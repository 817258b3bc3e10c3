/*
 * Fragment inside MainActivity that lets the user choose the app language. When the activity is
 * created it sets the toolbar title, hides search, starts a background request whose reply is
 * saved as "region" if it matches a fixed list of codes, and checks the radio button for the saved
 * "lang". The button handler maps the checked radio to a code, applies it to the locale and
 * resources, saves it, then opens IntroActivity or a fresh MainActivity depending on welcome_done.
 * onDestroy cancels the request and restores the toolbar title.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Language extends Fragment {
    /**
     * Starts as the saved code and is overwritten by the click handler, so if no case matches it
     * keeps its earlier value.
     */
    String lang;
    /**
     * Kept as a field so onDestroy can cancel a request that is still running.
     */
    GetData obj = null;
    /**
     * Set in onCreateView, which runs before onActivityCreated, so both the lookups there and the
     * click handler can use it.
     */
    View rootView;

    public Language() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_language, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.languages));
        // Reads MainActivity's static result and search fields directly, so they must be set
        // before this fragment is shown.
        MainActivity.result.setSelection(7L, false);
        MainActivity.search.setVisibility(View.GONE);
        obj = new GetData();
        //Look up the region by IP
        final String urls = "http://203.0.113.10/~recipesdev/recipes/ipcountry.php";
        // execute runs doInBackground on a worker thread, so the radio setup below does not wait
        // for the reply.
        obj.execute(urls);

        Button button = (Button) rootView.findViewById(R.id.button1);
        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////LANGUAGE RADIO LIST//////////////////////////////////////////////////////////////////
        lang = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "");
        // A saved code that is empty or not listed here checks nothing, which leaves the group as
        // the layout defines it.
        if (lang.equals("en")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio0);
            r.setChecked(true);
        } else if (lang.equals("it")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio3);
            r.setChecked(true);
        } else if (lang.equals("es")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio4);
            r.setChecked(true);
        } else if (lang.equals("nl")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio7);
            r.setChecked(true);
        } else if (lang.equals("fr")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio8);
            r.setChecked(true);
        } else if (lang.equals("ru")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio18);
            r.setChecked(true);
        } else if (lang.equals("de")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio20);
            r.setChecked(true);
        } else if (lang.equals("pl")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio21);
            r.setChecked(true);
        } else if (lang.equals("pt-BR")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio22);
            r.setChecked(true);
        } else if (lang.equals("hi")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio23);
            r.setChecked(true);
        } else if (lang.equals("zh-CN")) {
            RadioButton r = (RadioButton) rootView.findViewById(R.id.radio24);
            r.setChecked(true);
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
                // Returns -1 when nothing is checked. No case matches then, so lang keeps the
                // value read above; if that was "", the empty string is applied and saved, which
                // IntroActivity treats as no choice.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // map the checked radio button to its language code
                switch (selectedId) {
                    case R.id.radio0:
                        lang = "en";
                        break;
                    case R.id.radio3:
                        lang = "it";
                        break;
                    case R.id.radio4:
                        lang = "es";
                        break;
                    case R.id.radio7:
                        lang = "nl";
                        break;
                    case R.id.radio8:
                        lang = "fr";
                        break;
                    case R.id.radio18:
                        lang = "ru";
                        break;
                    case R.id.radio20:
                        lang = "de";
                        break;
                    case R.id.radio21:
                        lang = "pl";
                        break;
                    case R.id.radio22:
                        lang = "pt-BR";
                        break;
                    case R.id.radio23:
                        lang = "hi";
                        break;
                    case R.id.radio24:
                        lang = "zh-CN";
                        break;

                }
                //set lang
                String localelang=lang;
                // This uses the same reduction as IntroActivity, e.g. "pt-BR" becomes "pt", while
                // the full code is still what gets saved.
                if(lang.equals("pt-BR")){
                    localelang="pt";
                }else if(lang.equals("zh-CN")){
                    localelang="zh";
                }
                Locale locale = new Locale(localelang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Updates the resources shared through the base context, and the activity restart
                // below rebuilds the views so the new strings show.
                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext()
                        .getResources().getDisplayMetrics());
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                editor.putString("lang", lang);
                // commit writes synchronously, so the new code is stored before the next activity
                // reads it in onCreate.
                editor.commit();
                //onboard
                Integer welcome_done = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("welcome_done", 0);
                if (welcome_done == 0) {//intro
                    startActivity(new Intent(getActivity(), IntroActivity.class));
                    getActivity().finish();
                } else {//main
                    Intent langintent = new Intent(getActivity(), MainActivity.class);
                    getActivity().finish();
                    startActivity(langintent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            if (obj != null) {
                // cancel(true) may interrupt the worker, and a cancelled task gets no
                // onPostExecute, so "region" is not written after this point.
                obj.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Fetches the body at the given URL as one string on a worker thread, then saves it as the
     * region if it is one of the accepted codes.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection;
                urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String data;
                String line = "";

                // readLine strips line breaks, so the lines are joined with nothing between them,
                // e.g. a reply "EU\n" becomes "EU".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                data = buffer.toString();
                // The finally block still runs after this return, and a second close on a closed
                // reader has no effect.
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reached on any exception, including HTTP error statuses, where getInputStream throws
            // an IOException; a null result makes onPostExecute do nothing.
            return null;

        }

        protected void onPostExecute(String Result) {
            super.onPostExecute(Result);
            if (Result != null) {
                try {
                    // Exact, case-sensitive matches against eight codes, so "eu" or " EU" is
                    // ignored and the stored region stays as it was.
                    if (Result.equals("IN") || Result.equals("AF") || Result.equals("AN") || Result.equals("AS") || Result.equals("EU") || Result.equals("OC") || Result.equals("NA") || Result.equals("SA")) {
                        //save region in shared prefs
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                        editor.putString("region", Result);
                        editor.commit();
                    }
                } catch (Exception e) {
                }

            }
        }
    }

}
