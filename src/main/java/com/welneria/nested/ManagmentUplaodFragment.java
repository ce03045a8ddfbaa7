/*
 * Lists the files the owner has on the server, one row per file name, and removes a file after the
 * user confirms. onStart builds an adapter whose rows tag their remove button with the file name,
 * then getlist asks files_getlist for the list. The static getfiles helper splits that reply into
 * links, and the static getname helper cuts each link down to a name; the upload card screen
 * reuses both. onclick_trash confirms the removal, sends it with files_delete_file and reloads the
 * list while the fragment is still attached.
 */
package com.welneria.nested;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welneria.nested.net.NetListener;
import com.welneria.nested.net.files_delete_file;
import com.welneria.nested.net.files_getlist;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Upload tab of ManagementActivity: the files the owner has on the server, each with a remove
 * button whose tag is the file name (ManagementActivity.onclick_trash forwards the click here).
 */
public class ManagmentUplaodFragment extends Fragment {

    /**
     * Set in onStart and never reset here, so it is null until a fragment has started and then
     * points at the last one started.
     */
    public static ManagmentUplaodFragment instance = null;
    /**
     * Made anew on each onStart; getlist's callback clears it and fills it again.
     */
    ArrayAdapter<String> madapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
        ListView listview = (ListView) getView().findViewById(R.id.listView1);
        listview.setEmptyView(getView().findViewById(R.id.txt_nofiles));
        // Rows are recycled, so the tag is set on every getView call to match the file now shown
        // at that position.
        madapter = new ArrayAdapter<String>(getActivity(), R.layout.list_adapter_upload, R.id.txt_file) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.findViewById(R.id.btn_file_delete).setTag(getItem(position));
                return row;
            }
        };
        listview.setAdapter(madapter);
        // Runs on every start, so coming back to the tab reads the server's list again.
        getlist();
    }

    /**
     * The list reply holds the links of the files as "%%content%%##@##link1##@##link2%%content%%";
     * an error reply or no reply gives an empty list.
     */
    public static List<String> getfiles(String reply) {
        // Example: "x%%content%%##@##a/b.jpg##@##c/d.pdf%%content%%y" splits into "x",
        // "##@##a/b.jpg##@##c/d.pdf" and "y"; parts[1] then gives "", "a/b.jpg" and "c/d.pdf", and
        // the blank piece is dropped.
        List<String> links = new ArrayList<String>();
        String[] parts = reply.split(Pattern.quote("%%content%%"));
        // With no marker the split gives a single part, so the list stays empty.
        if (parts.length > 1) {
            for (String link : parts[1].split("##@##")) {
                if (!link.trim().equals("")) {
                    links.add(link.trim());
                }
            }
        }
        return links;
    }

    public static String getname(String link) {
        // lastIndexOf gives -1 when there is no slash, so the whole link is kept; "h/f/a.png"
        // gives "a.png", and a trailing slash gives "".
        return link.substring(link.lastIndexOf('/') + 1);
    }

    public void getlist() {
        new files_getlist(getActivity(), false, new NetListener() {
            @Override
            public void onResult(String result) {
                // Cleared first, so each reply replaces the rows instead of adding to them.
                madapter.clear();
                for (String link : getfiles(result)) {
                    madapter.add(getname(link));
                }
            }
        });
    }

    public void onclick_trash(View v) {
        // The tag is the file name that the adapter's getView put on the button.
        final String name = v.getTag().toString();
        AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
        builderInner.setTitle(getResources().getString(R.string.dialoge_removing));
        builderInner.setMessage(name);
        builderInner.setPositiveButton(getResources().getString(R.string.dialoge_remove), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The list is read again afterwards, so it shows what the server still holds.
                new files_delete_file(getActivity(), name, new NetListener() {
                    @Override
                    public void onResult(String result) {
                        // The reply can come after the fragment has left its activity, and getlist
                        // needs getActivity for its request.
                        if (getActivity() != null) {
                            getlist();
                        }
                    }
                });
            }
        });
        builderInner.setNegativeButton(getResources().getString(R.string.dialoge_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderInner.show();
    }
}
