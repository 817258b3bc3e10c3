/*
 * Shows a community message board: on start it fetches messages for the saved language from a
 * remote PHP endpoint and lists them in a grid, and the send button posts a new message. Both the
 * fetch and the post run through the inner GetData task. GetData reads the whole response on a
 * worker thread, fills the shared msg, name and photourl strings, and returns the raw text to
 * onPostExecute on the UI thread. onPostExecute splits those strings into parallel arrays for
 * LazyImageCommunity. Only one task is held in obj; starting a post cancels the running one, and
 * onDestroy cancels it as well.
 */
package com.melvonex.ricerecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChefCommunityFragment extends Fragment {
    /**
     * Parallel arrays: index i of each holds the message, poster name and photo URL of the same
     * entry, as split in onPostExecute.
     */
    String[] mmsg,mname,mphotourl;
    /**
     * Written by GetData.doInBackground on a worker thread and read in onPostExecute; each holds
     * entries joined by a separator.
     */
    String name,msg,photourl;
    /**
     * The latest request; it is replaced on each fetch or post, so cancel always reaches the
     * newest task.
     */
    GetData obj = null;
    LazyImageCommunity adapter;
    GridView list;
    View rootView;
    /**
     * Static, so every instance shares it; it is reloaded in each onActivityCreated.
     */
    private static Typeface typeFace=null;
    EditText sendmsg;
    Button post;
    TextView tv1,tv2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because onActivityCreated and onPostExecute look up views through it, so this must
        // run before either of them.
        rootView = inflater.inflate(R.layout.fragment_community, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.chef_community));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the activity's shared search widget while the board is shown.
        MainActivity.search.setVisibility(View.GONE);
        typeFace=ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        tv1=(TextView)rootView.findViewById(R.id.tv1);
        tv2=(TextView)rootView.findViewById(R.id.tv2);
        tv1.setTypeface(typeFace,Typeface.BOLD);
        tv2.setTypeface(typeFace);
        sendmsg=(EditText)rootView.findViewById(R.id.msg);
        post=(Button)rootView.findViewById(R.id.send);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgtext=sendmsg.getText().toString();
                // An empty field only shows a hint; nothing is sent and the running task is left
                // alone.
                if (msgtext.equals("")){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.type_something), Toast.LENGTH_SHORT).show();
                }else{
                    // Cancelling the pending fetch means its result cannot replace the list built
                    // from this post's reply.
                    if (obj!=null)
                        obj.cancel(true);
                    // The patterns are plain literals to replaceAll, so "Salt & pepper" plus a
                    // newline plus "now" becomes "Salt and pepper<br>now", and "a@b" becomes
                    // "aatb".
                    msgtext=msgtext.replaceAll("&","and");
                    msgtext=msgtext.replaceAll("\"","'");
                    msgtext=msgtext.replaceAll("@","at");
                    msgtext=msgtext.replaceAll("\n","<br>");
                    // Profile fields come from the same "pref" file; a missing key is sent as an
                    // empty string.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String email = prefs.getString("email", "");
                    String displayname = prefs.getString("displayname", "");
                    String photourl = prefs.getString("photourl", "");
                    String lang=prefs.getString("lang","");
                    obj=new GetData();
                    // appendQueryParameter percent-encodes each value, so spaces and symbols in
                    // the message survive in the URL.
                    String action= Uri.parse("http://203.0.113.10/~sitehome/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/communitypost.php")
                            .buildUpon()
                            .appendQueryParameter("name", displayname)
                            .appendQueryParameter("photourl",photourl)
                            .appendQueryParameter("email",email)
                            .appendQueryParameter("appname",getActivity().getString(R.string.appname))
                            .appendQueryParameter("msg",msgtext)
                            .appendQueryParameter("lang",lang)
                            .build().toString();
                    // The post's reply goes through the same parsing as a fetch, so the grid is
                    // rebuilt from it when it carries a data array.
                    obj.execute(action);
                    // The field is cleared as soon as the request starts, before any reply
                    // arrives.
                    sendmsg.setText("");
                }
            }
        });
        // Initial load, started each time the activity is created.
        obj=new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        String lang=prefs.getString("lang","");
        // Unlike the post URL, lang is appended here without encoding.
        String action="http://203.0.113.10/~sitehome/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/community.php?lang="+lang;
        obj.execute(action);
    }

    @Override
    public void onDestroy() {
        try{
            // A cancelled AsyncTask skips onPostExecute, so no views are touched after the
            // fragment is gone.
            if (obj!=null)
                obj.cancel(true);
        }catch(Exception e){
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        // list is only assigned together with adapter, so checking adapter keeps list from being
        // null here.
        if (adapter!=null)
            list.setAdapter(null);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Recipient list for the error-report email built in onPostExecute.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[] {"support@mail.example"};
    }

    /**
     * Takes one URL and returns the raw response text, or null on failure.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // Lines are joined without separators, which does not affect JSON parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String inp = buffer.toString();
                JSONObject resp=new JSONObject(inp);
                JSONArray albumData = (JSONArray) resp.get("data");
                // Reset first so earlier results are not appended to. The loop starts at length
                // minus 2, so the last array element is never read, and walks backwards: for a
                // 4-element data array it reads indexes 2, 1, 0 in that order.
                msg="";name="";photourl="";
                // Entries are joined with "xstream" and split apart again in onPostExecute
                for (int j=albumData.length()-2;j>=0;j--) {
                    // A field that is not a string fails the cast and ends in the generic catch,
                    // which returns null.
                    JSONObject album = (JSONObject) albumData.get(j);
                    msg= msg + (String) album.get("msg") + "xstream";
                    photourl= photourl + (String) album.get("source") + "xstream";
                    name= name + (String) album.get("qsource") + "xstream";
                }
                // The caller only checks this text for null and builds the list from the fields
                // filled above.
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                // JSON errors, a missing data key or a failed cast all return null here.
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reached only after an IOException, so the caller shows the failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                } else if(!msg.isEmpty()){
                    // split drops trailing empty strings, so "cxstreambxstreamaxstream" gives
                    // three entries, not four.
                    mmsg = msg.split("xstream");
                    mphotourl=photourl.split("xstream");
                    mname=name.split("xstream");
                    list = (GridView) rootView.findViewById(R.id.list);
                    adapter = new LazyImageCommunity(getActivity(), mmsg, mname, mphotourl);
                    list.setAdapter(adapter);
                    // Scrolls to the last row, which holds element 0 of the data array.
                    list.setSelection(list.getCount() - 1);
                    tv1.setVisibility(View.INVISIBLE);
                    tv2.setVisibility(View.INVISIBLE);
                }
            }catch (Exception E){
                // Any error while building the list opens an email chooser. The email is prefilled
                // with the exception, the line of its top stack frame and the response text.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                StringBuilder content = new StringBuilder();
                content.append("_________________");
                content.append("\nException : ");
                content.append(E.toString());
                content.append("\nLine no : ");
                content.append(E.getStackTrace()[0].getLineNumber());
                content.append("\nClassname : ");
                content.append(getClass().getName().toString());
                content.append("\n\nResponse Data : ");
                content.append(result);
                content.append("\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                emailIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }


}
