/*
 * Shows the user's shopping list grouped by recipe, read from DatabaseHandler, and lets the user
 * add a free-text ingredient through a dialog opened by the floating button. onActivityCreated
 * logs analytics, sets up the toolbar and drawer selection, loads a banner ad when the user is not
 * premium, then calls loadshoppinglist. loadshoppinglist rebuilds the RecyclerView: for each
 * recipe row from getAllrecipes it gathers that recipe's ingredients from getAllIngs into one
 * ItemObjectShoppingList. allItems is the shared state. loadshoppinglist only appends to it, so
 * both of its callers clear it first.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ShoppinglistFragment extends Fragment
{
    TextView tv1, tv2;
    DatabaseHandler db;
    /**
     * Backing list handed to the adapter. Calling loadshoppinglist without clearing it first would
     * show every recipe twice.
     */
    List<Object> allItems = new ArrayList<>();
    View rootView;

    /**
     * Static and shared across instances, like the settings font; this screen loads roboto_light.
     */
    private static Typeface typeFace = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    RecyclerView shopinglist;

    private LinearLayoutManager inglLayout;
    private RecyclerViewAdapterShoppingList mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_shoppinglist, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Cleared on every activity creation, so entries left from an earlier view of this screen
        // are not appended to again.
        allItems.clear();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("shoppinglist", "shoppinglist");
        mFirebaseAnalytics.logEvent("shoppinglist", params);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.shopping_list));
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MainActivity.result.setSelection(4L, false);

        ((MainActivity) getActivity()).search.setVisibility(View.GONE);
        final AdView adView;
        adView = (AdView) rootView.findViewById(R.id.adshoping);
        // The banner stays GONE until onAdLoaded runs, so a failed load or a premium user leaves
        // no empty space.
        adView.setVisibility(View.GONE);

        SharedPreferences prefs =getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Integer premiumuser=prefs.getInt("premiumuser",0);

        if(premiumuser==0) {

            Integer termsaccept=prefs.getInt("termsaccept",0);
            // The same consent rule as the settings ad: only termsaccept == 2 adds the
            // non-personalized extra. Both branches reveal the banner the same way.
            if (termsaccept!=2){
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // Set an AdListener.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                // Consent declined: request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
                // Set an AdListener.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        adView.setVisibility(View.VISIBLE);
                    }
                });

            }


        }


        db = new DatabaseHandler(getActivity());
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        tv1=(TextView)rootView.findViewById(R.id.tv1);
        tv2=(TextView)rootView.findViewById(R.id.tv2);
        tv1.setTypeface(typeFace,Typeface.BOLD);
        tv2.setTypeface(typeFace);


        FloatingActionButton buttonfloat=(FloatingActionButton)rootView.findViewById(R.id.buttonFloat);

        buttonfloat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                LayoutInflater li = LayoutInflater.from(getActivity());
                // Inflated with a null parent because the AlertDialog supplies the container
                // through setView.
                View textEntryView = li.inflate(R.layout.dialogbox_ingredient, null);

                final EditText ingrediant = (EditText) textEntryView.findViewById(R.id.ingrediant);

                AlertDialog.Builder adb1 = new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.add_ing))
                        .setView(textEntryView)
                        .setNegativeButton(getActivity().getString(R.string.add), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                String ing = ingrediant.getText().toString();
                                // An empty field is ignored. Text made only of spaces is not equal
                                // to "", so it is still saved.
                                if(!ing.equals(""))
                                {
                                    // Stored as an ingredient under the personal_shopping_list
                                    // name with the id string "1". The list is cleared before
                                    // reloading so that loadshoppinglist does not duplicate items.
                                    db.addIng(new Contact("1", getActivity().getString(R.string.personal_shopping_list), ing));
                                    allItems.clear();
                                    Snackbar.make(rootView, getActivity().getString(R.string.added_to_shopping), Snackbar.LENGTH_LONG).show();
                                    loadshoppinglist();
                                }
                            }
                        });
                adb1.show();

            }
        });


        loadshoppinglist();
    }

    public void loadshoppinglist()
    {

        // Each call creates a new layout manager and adapter rather than updating the existing
        // ones.
        List<Contact> contacts = db.getAllrecipes();
        String recipename="";
        shopinglist= (RecyclerView) rootView.findViewById(R.id.list);
        inglLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        shopinglist.setLayoutManager(inglLayout);
        for (Contact cn : contacts)
        {
            // Recipe names are joined only for the emptiness test below. For example, no recipe
            // rows leaves "", which shows the hint; a single recipe named "Pilaf" hides it.
            recipename=recipename+cn.getName2();
            List<Contact> contacts2 = db.getAllIngs(cn.getID2());
            ArrayList<String> ingslist = new ArrayList<>();

            for (Contact cn2 : contacts2)
            {
                ingslist.add(cn2.getIng2());
            }
            // One item per recipe, holding its name, its ID and its ingredient strings in the
            // order getAllIngs returned them.
            allItems.add(new ItemObjectShoppingList(cn.getName2(), cn.getID2(), ingslist));
        }

        mAdapter = new RecyclerViewAdapterShoppingList(getActivity(), allItems);
        shopinglist.setAdapter(mAdapter);



        // Show the empty-list hint when there are no recipes
        if(recipename.equals("")){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
        }else{
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
        }
    }
    /**
     * The adapter is detached only if one was set, then the toolbar title goes back to the app's
     * default name before the superclass call.
     */
    @Override
    public void onDestroy() {

        allItems.clear();
        if (mAdapter != null) {
            shopinglist.setAdapter(null);
        }
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));

        super.onDestroy();
    }

}
