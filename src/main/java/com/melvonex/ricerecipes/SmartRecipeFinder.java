/*
 * Shows ingredients in a grid under five section headers, lets the user pick up to five of them,
 * and opens a results fragment for the picks. At start, any stored copy of the server's JSON for
 * the current language is parsed by asyncprocess and laid out by resultcode at once, while GetData
 * fetches a fresh copy in the background. allItems mixes header strings with ingredient objects,
 * and header positions are computed from the per-category counts. allItemschosen holds the picks
 * and feeds the horizontal list. Both adapters receive this fragment, and positions passed to
 * itemsonclick and itemsremoveonclick index allItems and allItemschosen respectively.
 */
package com.melvonex.ricerecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartRecipeFinder extends Fragment {

    /**
     * Bottom bar for the chosen list; it is shown on the first pick and hidden again when the last
     * pick is removed.
     */
    LinearLayout lin1;
    /**
     * Item counts per section from the last parse. They fix where resultcode inserts each header
     * and where getSpanSize draws full-width rows, and they are passed to the grid adapter.
     */
    int fruitlen,veglen,nonveglen,otherlen,preflen;
    FloatingActionButton buttonfloat;
    /**
     * The latest fetch task. The retry button replaces it with a new one, because an AsyncTask can
     * be executed only once, and onDestroy cancels whichever task is current.
     */
    GetData obj=null;
    /**
     * Scratch fields reused by asyncprocess while it reads each JSON entry.
     */
    String ing,langing,imgurl;
    DatabaseHandler db;
    RecyclerView list,list1;
    ProgressBar loadprogress;
    private FirebaseAnalytics mFirebaseAnalytics;
    RecyclerViewAdapterFinder adapter;
    RecyclerViewAdapterFinderChosen adapter1;
    private LinearLayoutManager linlayout;
    private GridLayoutManager lLayout;
    View rootView;
    /**
     * Grid contents: String headers and ItemObjectFinder entries in display order, so code reading
     * it must cast by position.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Ingredients the user picked, in pick order; itemsonclick caps it at five and rejects repeats
     * of the same ing value.
     */
    List<Object> allItemschosen = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recipe_finder, container, false);




        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both lists are fields. When the view is rebuilt on the same fragment instance, clearing
        // them here stops every item and header being appended a second time.
        allItems.clear();
        allItemschosen.clear();
        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("smart_recipe_finder", "smart_recipe_finder");
        mFirebaseAnalytics.logEvent("smart_recipe_finder", params);

        //updating action bar title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.kitchen_store));
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity activity = (MainActivity)getActivity();
        // search is a static view on MainActivity, so hiding it here affects the shared activity
        // toolbar, not this fragment's layout.
        MainActivity.search.setVisibility(View.GONE);
        // Database connection
        db = new DatabaseHandler(getActivity());
        loadprogress=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        lin1=(LinearLayout)rootView.findViewById(R.id.linbottom);
        buttonfloat=(FloatingActionButton)rootView.findViewById(R.id.buttonFloat);

        obj=new GetData();
        // The "lang" preference selects the server language and is also the key for the stored
        // response; an unset preference gives an empty lang parameter.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", 0);
        String lang = sharedPreferences.getString("lang", "");
        String url="http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang="+lang;
        //load url and cache
        int count= db.getResponseCount(url);
        // A stored response is drawn right away, so content appears before the network replies.
        // onPostExecute then refreshes the stored copy without redrawing.
        if(count>0){
            String data = db.getResponse(url);
            asyncprocess(data);
            resultcode();
        }
        // The fetch runs whether or not a stored copy exists; its result either fills an empty
        // screen or only refreshes the store.
        obj.execute(url);



        buttonfloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picked ing is followed by "|", so picks rice and egg give "rice|egg|", with
                // a trailing separator. No picks give an empty string.
                String search = "";
                ItemObjectFinder item;
                for (int i = 0; i < allItemschosen.size(); i++) {
                    item = (ItemObjectFinder) allItemschosen.get(i);
                    search += item.getIng() + "|";
                }
                Fragment fragment;
                fragment = new GridFridgeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", search);
                // set Fragmentclass Arguments
                fragment.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                /*use for animaion*/
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                // Added to the back stack, so Back returns here, and this fragment's view is
                // rebuilt through onActivityCreated.
                ft.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

            }
        });

    }
    /**
     * Appends the ingredients of the five JSON arrays to allItems in the fixed order vegetables,
     * fruits, non-veg, other, preference, and records each section's count. Any missing key, wrong
     * type or bad entry throws, and the catch below swallows it. allItems then keeps whatever was
     * added before the failure, and counts not yet reset keep their earlier values.
     */
    public void asyncprocess(String data){
        JSONArray albumdata=null,albumdata1=null,albumdata2=null,albumdata3=null,albumdata4=null;
        try {

            JSONObject fulldata = new JSONObject(data);
            albumdata=(JSONArray) fulldata.get("vegetables");
            albumdata1=(JSONArray) fulldata.get("fruits");
            albumdata2=(JSONArray) fulldata.get("non-veg");
            albumdata3=(JSONArray) fulldata.get("other");
            albumdata4=(JSONArray) fulldata.get("preference");


            // Looping through all rows and adding to list
            ing="";
            langing="";
            imgurl="";
            veglen=0;
            // The loop stops at length()-1, so the last element of each array is never read. An
            // array of 5 entries adds 4 items and leaves veglen at 4. The four loops below use the
            // same bound.
            for(int j=0;j<albumdata.length()-1;j++) {
                JSONObject sobj = (JSONObject) albumdata.get(j);
                // Each entry must hold string values under "ing", "langing" and "imgurl"; any
                // other type makes the cast throw.
                ing = (String) sobj.get("ing");
                langing = (String) sobj.get("langing");
                imgurl = (String) sobj.get("imgurl");
                veglen++;
                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
            }
            ing="";
            langing="";
            imgurl="";
            fruitlen=0;
            for(int j=0;j<albumdata1.length()-1;j++) {
                JSONObject sobj = (JSONObject) albumdata1.get(j);
                ing = (String) sobj.get("ing");
                langing = (String) sobj.get("langing");
                imgurl = (String) sobj.get("imgurl");
                fruitlen++;
                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
            }
            ing="";
            langing="";
            imgurl="";
            nonveglen=0;
            for(int j=0;j<albumdata2.length()-1;j++) {
                JSONObject sobj = (JSONObject) albumdata2.get(j);
                ing = (String) sobj.get("ing");
                langing = (String) sobj.get("langing");
                imgurl = (String) sobj.get("imgurl");
                nonveglen++;
                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
            }
            ing="";
            langing="";
            imgurl="";
            otherlen=0;
            for(int j=0;j<albumdata3.length()-1;j++) {
                JSONObject sobj = (JSONObject) albumdata3.get(j);
                ing = (String) sobj.get("ing");
                langing = (String) sobj.get("langing");
                imgurl = (String) sobj.get("imgurl");
                otherlen++;
                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
            }

            ing="";
            langing="";
            imgurl="";
            preflen=0;
            for(int j=0;j<albumdata4.length()-1;j++) {
                JSONObject sobj = (JSONObject) albumdata4.get(j);
                ing = (String) sobj.get("ing");
                langing = (String) sobj.get("langing");
                imgurl = (String) sobj.get("imgurl");
                preflen++;
                allItems.add(new ItemObjectFinder(ing,langing,imgurl));
            }

        } catch (final Exception e) {
        }

    }
    /**
     * Inserts the five header strings into allItems, builds the grid whose headers span a full
     * row, and attaches both adapters. It must run after asyncprocess, since the insert positions
     * come from the counts set there.
     */
    public void resultcode() {
        try{
            loadprogress.setVisibility(View.GONE);

            // Each header goes after the previous sections plus the headers already inserted. With
            // veg 3, fruit 2, non-veg 1 and other 2 items, the headers land at 0, 4, 7, 9 and 12.
            // If the lengths exceed the list size, add throws and the catch below runs.
            allItems.add(0,"Vegetables");
            allItems.add(veglen+1,"Fruits");
            allItems.add(veglen+fruitlen+2,"Non-veg");
            allItems.add(veglen+fruitlen+nonveglen+3,"Other");
            allItems.add(veglen+fruitlen+nonveglen+otherlen+4,"preference");

            // Maps the size value from resources to a column count: up to 2 gives 4 columns, 3 to
            // 4 gives 6, and anything larger gives 8.
            int screenvalue = getResources().getInteger(R.integer.screen_size_finder);
            if(screenvalue <= 2)
            {
                screenvalue = 4;
            }
            else if(screenvalue <= 4)
            {
                screenvalue = 6;
            }
            else
            {
                screenvalue = 8;
            }
            // Copied into a final local so the anonymous SpanSizeLookup can read it.
            final int screenvalue2 = screenvalue;

            lLayout = new GridLayoutManager(getActivity(), screenvalue);
            lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Uses the same offsets as the inserts above, so a header takes every column
                    // and an ingredient takes one cell. The counts are read on each call, so they
                    // must not change while this layout is in use.
                    boolean headerposition = position == 0 || position == (veglen+1) || position == (veglen+fruitlen+2) || position == (veglen+fruitlen+nonveglen+3) || position == (veglen+fruitlen+nonveglen+otherlen+4);
                    if(headerposition)
                        return screenvalue2;
                    else
                        return 1;
                }
            });
            list = (RecyclerView) rootView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setLayoutManager(lLayout);

            adapter = new RecyclerViewAdapterFinder(getActivity(), allItems,veglen,fruitlen,nonveglen,otherlen,preflen,this);
            list.setAdapter(adapter);
            linlayout = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
            //horinzontal
            list1 = (RecyclerView) rootView.findViewById(R.id.list1);
            list1.setLayoutManager(linlayout);
            adapter1 = new RecyclerViewAdapterFinderChosen(getActivity(), allItemschosen,this);
            list1.setAdapter(adapter1);
        }catch (Exception error) {
            // A failure while building the screen deletes the stored response for this language,
            // so the next launch waits for fresh data instead of drawing the stored copy again.
            String lang = getActivity().getSharedPreferences("pref", 0).getString("lang", "");
            int count = db.getResponseCount("http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang=" + lang);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang=" + lang);
            }
        }
    }
    /**
     * Adds the ingredient at a grid position to the picks. The position must point to an
     * ItemObjectFinder: a header position makes the cast throw. The bar and button are shown even
     * when the add is then refused.
     */
    public void itemsonclick(int position) {
        lin1.setVisibility(View.VISIBLE);
        buttonfloat.setVisibility(View.VISIBLE);

        ItemObjectFinder iitemList = (ItemObjectFinder) allItems.get(position);
        boolean falgk = false;

        // Picks are limited to five; once five are held, every further tap only shows the
        // cannot-add toast.
        if(allItemschosen.size() < 5) {
//already add funtion
            ItemObjectFinder item;
            for (int i = 0; i < allItemschosen.size(); i++) {
                item = (ItemObjectFinder) allItemschosen.get(i);
                // Duplicates are detected by ing alone, so two entries with the same ing but
                // different labels count as the same pick.
                if (item.getIng().equals(iitemList.getIng())) {

                    falgk = true;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.already_added), Toast.LENGTH_LONG).show();
                    break;
                }
            }

        }else {
            falgk=true;
            Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_add_more),Toast.LENGTH_LONG).show();

        }
        if(!falgk)
        {
            // A new ItemObjectFinder is built from the grid item's values rather than adding the
            // grid item itself.
            allItemschosen.add(new ItemObjectFinder(iitemList.getIng(),iitemList.getLanging(),iitemList.getImgurl()));
            adapter1.notifyDataSetChanged();
        }
    }
    /**
     * Removes a pick by its index in allItemschosen and hides the bar and button once none are
     * left.
     */
    public void itemsremoveonclick(int position) {
        allItemschosen.remove(position);
        adapter1.notifyDataSetChanged();
        if(allItemschosen.isEmpty()){
            lin1.setVisibility(View.GONE);
            buttonfloat.setVisibility(View.GONE);
        }
    }



    /**
     * Supplies the recipient list for the error report mail, since EXTRA_EMAIL expects a String
     * array.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipeapp.example"};
    }
    // Async Task to call API
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            BufferedReader reader = null;
            try {
                URL url1 = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer("");
                String s;
                // readLine drops line breaks, so a multi-line response is joined into one line;
                // this does not change how JSON parses.
                while ((s = reader.readLine()) != null) {
                    buffer.append(s);
                }
                reader.close();
                response = buffer.toString();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            catch (Exception ex) {

                return null;
            }
            finally {
                try {

                    // The reader may already be closed after a normal read; closing it again here
                    // covers early exits, and any error from it is ignored.
                    if (reader != null) {
                        reader.close();
                    }

                } catch (Exception ex) {
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {

                // With no response and no stored copy, the offline dialog is shown. If a stored
                // copy exists, the screen already shows it, so only the spinner is hidden.
                if(result == null) {
                    loadprogress.setVisibility(View.GONE);

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    int count = db.getResponseCount("http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang=" + lang);
                    if (count == 0)
                    {
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites= (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist= (TextView) textEntryView.findViewById(R.id.item10);
                        // The dialog cannot be cancelled by tapping outside it, so the user must
                        // choose retry, exit, cancel or one of the two offline links.
                        final AlertDialog conDialog;
                        conDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.connection_error))
                            .setCancelable(false)
                            .setView(textEntryView)
                            .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface ddialog, int which) {
                                    loadprogress.setVisibility(View.VISIBLE);
                                    // A fresh GetData is needed for each retry because a task that
                                    // has already run cannot be executed again.
                                    obj=new GetData();
                                    String lang = getActivity().getSharedPreferences("pref", 0).getString("lang", "");
                                    String url="http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang="+lang;
                                    obj.execute(url);
                                }
                            }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                            }
                        }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();

                            }
                        }).create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Pops this screen off the back stack before opening the
                                // favourites screen, so Back from there does not return to the
                                // failed page.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment;
                                fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            /*use for animaion*/
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try{
                                    conDialog.dismiss();
                                } catch (Exception e){
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment;
                                fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            /*use for animaion*/
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try{
                                    conDialog.dismiss();
                                } catch (Exception e){
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                    }
                }
                else {

                    // With a stored copy present, the screen was already drawn from it, so the old
                    // entry is only deleted and replaced by the new response below. Otherwise the
                    // response is parsed and drawn now.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", 0);
                    String lang = sharedPreferences.getString("lang", "");
                    int count = db.getResponseCount("http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang=" + lang);
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang=" + lang);
                    }
                    else if(count==0)
                    {
                        asyncprocess(result);
                        resultcode();
                    }

                    // Stores the fresh response under the same URL key that onActivityCreated and
                    // the error paths use.
                    db.addoffline(new Contact("http://203.0.113.10/~recipeapp/forms/recipefinder.php?lang=" + lang, result));
                }
            }catch (Exception e) {

                // Any exception while handling the result is reported: a toast, an analytics
                // event, and a prefilled mail with the exception, its top stack frame, the class
                // name and the raw response.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!",Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,getFeedbackEmailAddress());
                // Placeholder version shown in the mail subject if the package lookup fails.
                String versionname = "vX.XX";

                try {
                    versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException nfe) {
                }                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  getString(getActivity().getApplicationInfo().labelRes) + " v" + versionname);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " +getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }
    @Override
    public void onDestroy() {
        allItems.clear();
        allItemschosen.clear();
        // cancel(true) keeps onPostExecute from running after the fragment is gone; Android calls
        // onCancelled instead for a cancelled task.
        if(obj!=null)
            obj.cancel(true);
        loadprogress.setVisibility(View.GONE);
        // Adapters are detached only if resultcode got far enough to create them; otherwise the
        // lists were never bound.
        if(adapter!=null)
        {
            list.setAdapter(null);
        }

        if(adapter1!=null)
        {
            list1.setAdapter(null);
        }

        super.onDestroy();
    }
}
