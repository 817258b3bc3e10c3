package com.melvonex.ricerecipes;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Ingredient rows of one shopping list. Whether a row is bought is read from the database on every
 * bind and is not kept in itemList.
 */
public class RecyclerViewAdapterShoppingItems extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> itemList; // arraylist of ingredients
    private FragmentActivity context; // context of current activity
    /**
     * Static, so all instances share one font, and each constructor call replaces it.
     */
    private static Typeface typeFace = null; // font for textview
    DatabaseHandler db; // database

    public RecyclerViewAdapterShoppingItems(FragmentActivity context, ArrayList<String> itemList) {
        this.itemList = itemList; // get arraylist
        this.context = context; // get context
        db = new DatabaseHandler(context); // get database
        typeFace = ResourcesCompat.getFont(context, R.font.roboto_light); // get font
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ingrediant_innerlist, null);
        RecyclerViewHoldersListItem rcv = new RecyclerViewHoldersListItem(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHoldersListItem holder = (RecyclerViewHoldersListItem) holders;

        // On item clicked
        holder.listcard.setOnClickListener(new RecyclerViewAdapterShoppingItems.OnItemClickListener(position));

        holder.gname.setText(itemList.get(position)); // ingreditent
        holder.gname.setTypeface(typeFace); // setting font
        holder.gname.setTextColor(Color.parseColor("#000000")); // setting font color black
        holder.gphoto.setImageResource(R.drawable.minus);  // set image minus

        // check ingredients buy or not
        if (db.getlistduplicatecheck2(itemList.get(position)) != 0) {
            // A nonzero result from getlistduplicatecheck2 means the ingredient is marked bought,
            // so it is shown struck through and red.
            strikeThroughText(holder.gname); // strikethrough the purchased list
            holder.gname.setTextColor(Color.parseColor("#f44336")); // change the color of text

        } else {
            // Both branches set the flag, because a recycled holder keeps the paint flags of the
            // row it showed before.
            strikeThroughTextremove(holder.gname); // remove strikethrough the purchased list
            holder.gname.setTextColor(Color.parseColor("#000000")); // change the color of text

        }
    }

    private void strikeThroughText(TextView price) {  // strikethrough

        // OR sets only the strike-through bit and keeps the other paint flags.
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    private void strikeThroughTextremove(TextView price) {  // remove strikethrough

        // AND with the complement clears only that bit. Clearing a bit that is already clear
        // changes nothing.
        price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

    }

    @Override
    public int getItemCount() {
        return itemList.size(); // get size of the arraylist
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        // toggle bought state or ask what to do with a bought item
        @Override
        public void onClick(View view) {

            // Tapping a bought item opens an undo/cancel/delete dialog. Tapping an unbought item
            // marks it bought at once.
            if (db.getlistduplicatecheck2(itemList.get(mPosition)) != 0) { // check if item already bought

                // display alert
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(context.getString(R.string.delete_ing_ques));

                // Undo bought
                alert.setNeutralButton(context.getString(R.string.undo_purchase), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Undo clears only the bought mark. The ingredient stays in the list.
                        db.deletelist2(itemList.get(mPosition));
                        notifyDataSetChanged();
                    }
                });

                // cancel dialog
                alert.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // remove item from the list
                alert.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Every step reads itemList.get(mPosition), so the in-memory removal has
                        // to come after both database deletes.
                        db.deleteIng(itemList.get(mPosition)); // delete ingredients from the list

                        if (db.getlistduplicatecheck2(itemList.get(mPosition)) != 0) {
                            db.deletelist2(itemList.get(mPosition)); // delete bought ings from the bought list
                        }

                        // indexOf returns the first equal string, so with duplicate names it can
                        // differ from mPosition.
                        int i = itemList.indexOf(itemList.get(mPosition)); // get index of the item
                        itemList.remove(i); // delete ings from the ingslist arraylist
                        notifyDataSetChanged(); // notify ingrediant list of adapter change

                        // When the last ingredient is removed, the shopping list screen is rebuilt
                        // so the empty card disappears.
                        if (itemList.isEmpty()) {
                            context.getSupportFragmentManager().popBackStack();
                            Fragment fragment = new ShoppinglistFragment(); // goto shopping list fragment
                            context.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                        }
                    }
                });
                alert.show(); // show alert

            } else {

                // add item in bought list
                db.addlist2(itemList.get(mPosition));
                // Rebinds so the row picks up the strike-through and the red colour.
                notifyDataSetChanged(); // notify ingrediant list of adapter change
            }
        }
    }
}
