/*
 * Shows one card per shopping list, and each card holds the list's title and a nested RecyclerView
 * whose RecyclerViewAdapterShoppingItems renders that list's ingredients. Binding casts each
 * element of itemList to ItemObjectShoppingList: getId gives the card title, getName is the key
 * passed to the details screen, the share header check and the database delete, and getIngs gives
 * the ingredient strings. Each card's overflow menu opens the recipe details, shares the list as
 * plain text, or deletes the list and rebuilds the shopping list screen. The iitemList, mAdapter
 * and inglLayout fields are overwritten on every bind, so they only hold the objects of the card
 * bound last.
 */
package com.melvonex.ricerecipes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerViewAdapterShoppingList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as Object, but every element is cast to ItemObjectShoppingList on bind and on menu
     * click, so any other type throws ClassCastException there.
     */
    private List<Object> itemList; // arraylist of shopping list
    private FragmentActivity context; // context of current window
    private static Typeface typeFace = null; // for fonting
    /**
     * Scratch field shared by binding and the menu handler; the handler re-reads it from the
     * clicked position instead of relying on whatever card was bound last.
     */
    ItemObjectShoppingList iitemList; // current shopping list item
    DatabaseHandler db; // database
    RecyclerViewAdapterShoppingItems mAdapter; // adapter
    private LinearLayoutManager inglLayout; // linear layout

    public RecyclerViewAdapterShoppingList(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList; // get arraylist
        this.context = context; // get context
        db = new DatabaseHandler(context); // database get
        // The typeface field is static, so all instances of this adapter share it and the latest
        // constructor call decides it.
        typeFace = ResourcesCompat.getFont(context, R.font.roboto); // get font
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list, null);
        RecyclerViewHoldersListTitle rcv = new RecyclerViewHoldersListTitle(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHoldersListTitle holder = (RecyclerViewHoldersListTitle) holders;

        // position is captured by the popup listener below, so the menu acts on the index this
        // card had when it was bound.
        iitemList = (ItemObjectShoppingList) itemList.get(position); // ingrediants list of the item

        // Popup menu on item
        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, position);
            }
        });

        holder.gname.setText(iitemList.getId()); // recipe title
        holder.gname.setTypeface(typeFace); // font
        holder.gname.setTextColor(Color.parseColor("#000000")); // font color black

        // A new layout manager is built per card because a LayoutManager can be attached to only
        // one RecyclerView at a time; reusing one would fail on the second card.
        inglLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false); // linear layout

        holder.innerlist.setLayoutManager(inglLayout);

        // Each bind creates a fresh inner adapter, which also opens its own DatabaseHandler, over
        // this card's ingredients.
        mAdapter = new RecyclerViewAdapterShoppingItems(context,
                iitemList.getIngs());
        holder.innerlist.setAdapter(mAdapter);
    }

    // popup menu
    private void showPopup(View view, final int positoin) {

        // findViewById checks the clicked view itself first, so this returns the popup button when
        // it was the view clicked.
        View menuItemView = view.findViewById(R.id.popup);

        PopupMenu popup = new PopupMenu(context, menuItemView);
        MenuInflater inflate = popup.getMenuInflater();
        inflate.inflate(R.menu.card_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // Reloaded from the captured position because iitemList may hold a different card
                // by the time the menu item is chosen.
                iitemList = (ItemObjectShoppingList) itemList.get(positoin); // item position

                switch (item.getItemId()) {

                    // view recipe
                    case R.id.view:
                        // A name of "1" makes the view action do nothing; the share case gives the
                        // same name the personal shopping list title instead of getId.
                        if (!iitemList.getName().equals("1")) {

                            Fragment fragment = new DetailsSearchFragment(); // fragment details search
                            Bundle bundle = new Bundle();
                            bundle.putString("ids", iitemList.getName()); // recipe id
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = context.getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                    R.anim.enter_from_left, R.anim.exit_to_right);
                            // Replacing and pushing "detailpage" lets Back return to the shopping
                            // list with the reverse animations.
                            transaction.replace(R.id.frame_container, fragment, "detailpage").addToBackStack("detailpage").commit();

                        }
                        break;
                    case R.id.share:
                        // For a list titled Fried Rice with ingredients rice and egg, the text
                        // becomes Fried Rice, a row of equals signs, then rice and egg, each
                        // followed by a blank line.
                        String sharecontent = ""; // share content

                        // add title of the recipe
                        if (iitemList.getName().equals("1")) {
                            sharecontent = context.getString(R.string.personal_shopping_list);
                        } else {
                            sharecontent = iitemList.getId();
                        }
                        sharecontent += "\n==============\n\n";

                        // add ingrediants in the share content
                        for (int i = 0; i < iitemList.getIngs().size(); i++) {
                            sharecontent += iitemList.getIngs().get(i) + "\n\n";
                        }

                        // footer on shared message
                        sharecontent += "\n\n" + context.getString(R.string.sharemsg) + "\nhttps://play.google.com/store/apps/details?id=" + context.getString(R.string.packagename);

                        // share tou any platform
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        // The plain-text type lets the chooser offer any app that accepts shared
                        // text.
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharecontent);
                        // Wrapping in a chooser shows the app picker with the share_via title each
                        // time.
                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_via)));

                        break;

                    case R.id.delete:

                        // Deletes the rows stored under this list's name; itemList is not changed
                        // here, so the screen is rebuilt below instead of notifying the adapter.
                        db.deleteIngs(iitemList.getName()); // delete item from the database

                        // Pops the current back-stack entry, then pushes a fresh
                        // ShoppinglistFragment so a new shopping list screen replaces this one.
                        context.getSupportFragmentManager().popBackStack();
                        Fragment fragment2 = new ShoppinglistFragment(); // list fragment
                        context.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, fragment2, "shoppinglist").addToBackStack("shoppinglist").commit();

                        break;
                }
                // Returning false reports the click as not consumed; every case has already done
                // its work by this point.
                return false;
            }
        });
        popup.show(); // show popup
    }

    @Override
    public int getItemCount() {
        return itemList.size(); // get size of arraylist
    }
}
