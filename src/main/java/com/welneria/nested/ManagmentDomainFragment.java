/*
 * Shows the user's domains in a list and lets the user add or remove them. On start it loads the
 * domain list from the last stored SiteState state. It also registers a listener that swaps in a
 * new list on each state change, and wires the add button, the help button and row taps. Adding
 * checks the text with checker and hands it to adddomain. Removing asks for confirmation, then
 * hands the name and index to deldomain. addlist and dellist change the in-memory list, refresh
 * the adapter and rewrite the whole list into DatabaseHandler.
 */
package com.welneria.nested;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.nested.net.SiteState;
import com.welneria.nested.net.State;
import com.welneria.nested.net.StateListener;
import com.welneria.nested.net.adddomain;
import com.welneria.nested.net.deldomain;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.domainListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ManagmentDomainFragment extends Fragment  {

    /**
     * Shared by the adapter, the state listener, the removal dialogs and addlist/dellist; it is
     * replaced wholesale on start and on every state change, so the adapter is always handed the
     * new list with setData.
     */
    public  List<String> domains=new ArrayList<String>();
    /**
     * Assigned at the end of onStart, after the state listener is registered.
     */
    domainListAdapter madapter;
    /**
     * Set to the current fragment in onStart; null until the first start.
     */
    public static ManagmentDomainFragment instance=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_domain, container, false);

    }


    /**
     * With SharpAllowed true, only requires an '@' and a '.' anywhere. Otherwise it normalises the
     * text and checks each character with the char overload, e.g. "My Site.com" becomes
     * "mysite.com" and passes, while "a_b.com" fails at '_'.
     */
    public Boolean checker(String tocheck,Boolean SharpAllowed){
        // if this 'char' or 'string' is correct
        if(tocheck==null)return false;
        if(SharpAllowed) {
            if(tocheck.contains("@")&tocheck.contains(".")) {
                return true;
            }
            else
                return false;
        }
        tocheck=tocheck.toLowerCase();
        tocheck=tocheck.trim();
        tocheck=tocheck.replace(" ","");
        // Text made only of spaces is empty at this point and is rejected.
        if(tocheck.equals(""))return false;
        for(int i=0;i<tocheck.length();i++){
            char cchar=tocheck.charAt(i);
            if(!checker(cchar,SharpAllowed)){
                return false;
            }
        }
        return true;
    }
    /**
     * Accepts a-z, 0-9 and '.'; '#' only when SharpAllowed. Upper case is rejected, so the
     * string overload lower-cases first.
     */
    public Boolean checker(char cchar,Boolean SharpAllowed){
        //char checker method
        if((cchar>='a')&(cchar<='z'))return true;
        if((cchar>='0')&(cchar<='9'))return true;
        if(cchar=='#'){
            if(SharpAllowed){
                return true;
            }else{
                return false;
            }
        }
        if(cchar=='.'){
            return true;
        }
        // Every other character is rejected, e.g. "my-site.com" fails at '-'.
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
        instance=this;
        SiteState state=new SiteState(getActivity());
        // The adapter built below starts from this list.
        domains  =state.getlaststate().getDomains();


        // On each new state the list reference is replaced and the adapter is reset and redrawn;
        // any exception in this step is ignored.
        state.setonStateChanged(new StateListener() {
            @Override
            public void onStateChange(State newstate) {
                try {
                    domains =  newstate.getDomains();
                    madapter.setData(domains);
                    madapter.notifyDataSetChanged();
                } catch (Exception e) {

                }

            }
        });

        Button btn=((Button)getView().findViewById(R.id.button1));
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onclick_add(v);
            }

        });
        btn=((Button)getView().findViewById(R.id.Button02));
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onclick_help(v);
            }

        });


        // Tapping any row opens the removal confirmation for that row's position.
        ListView listview=((ListView)getView().findViewById(R.id.listView1));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                onclick_item_remove(pos);
            }
        });
        madapter = new domainListAdapter(getActivity(), domains);
        listview.setAdapter(madapter);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void onclick_help(View v) {
        String url="apphost.example/index.php?link=domainhelp";
        try {
            if(!url.contains("http://")&&!url.contains("https://")){
                url="http://"+url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getActivity().startActivity(i);
        } catch (Exception e) {
            
        }
    }

    public void onclick_add(View v) {

        EditText txt=((EditText)getView().findViewById(R.id.EditText1));

        String text=txt.getText().toString();
        // Checked with SharpAllowed false: letters, digits and dots only after lower-casing and
        // space removal. The raw text, not the cleaned one, is passed on.
        if(checker(text,false)){
            // The raw text is passed on, not the lower-cased form checker built, and the
            // constructor is the only call made.
            new adddomain(getActivity(), text);
        }else{
            Toaster("your domain is incorrect");
        }
    }

    /**
     * Builds a custom toast with the image hidden, the message set, shown at the top across the
     * full width for the long duration.
     */
    public void Toaster(String string) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) getView().findViewById(R.id.toast_layout_root));
        ImageView img=((ImageView)layout.findViewById(R.id.image));
        img.setVisibility(View.GONE);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);

        Toast toast = new Toast(getActivity());
        // TOP and FILL_HORIZONTAL use separate bits, so adding them gives the same flags as OR.
        toast.setGravity(Gravity.TOP +Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }
    /**
     * Reads the position from the view's tag when Remove is pressed, e.g. tag "2" passes
     * domains.get(2) and 2 to deldomain.
     */
    public void onclick_item_remove(View v) {
        AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
        builderInner.setTitle(getResources().getString(R.string.dialoge_removing));
        builderInner.setMessage(getResources().getString(R.string.dialoge_douremovethisdomain));
        builderInner.setPositiveButton(getResources().getString(R.string.dialoge_remove), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                int pos=Integer.valueOf(v.getTag().toString());
                new deldomain(getActivity(), domains.get(pos),pos);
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
    /**
     * Used by row taps. The entry is read from domains only when Remove is pressed, so it is
     * whatever sits at that index at that moment.
     */
    public void onclick_item_remove(final int pos) {
        AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
        builderInner.setTitle(getResources().getString(R.string.dialoge_removing));
        builderInner.setMessage(getResources().getString(R.string.dialoge_douremovethisdomain));
        builderInner.setPositiveButton(getResources().getString(R.string.dialoge_remove), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                new deldomain(getActivity(), domains.get(pos),pos);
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

    /**
     * Appends, redraws and persists the whole list under one key. Each item gets a "##@##" prefix,
     * e.g. ["a.com","b.org"] is stored as "##@##a.com##@##b.org".
     */
    public void addlist(String domain) {
        domains.add(domain);
        madapter.setData(domains); madapter.notifyDataSetChanged();
        String domaincode="";
        for(String item:  domains)domaincode=domaincode+"##@##"+item;
        // The handler is opened before the write and closed after it, on every call.
        DatabaseHandler dhandeler=new DatabaseHandler(this.getActivity());
        dhandeler.open();
        dhandeler.changeContant("SYS18_State_domains",domaincode);
        dhandeler.close();
    }
    /**
     * An index out of range throws from remove before anything is persisted. After a removal the
     * stored string is rebuilt from the remaining items, and an empty list stores "".
     */
    public void dellist(int which) {
        domains.remove(which);
        madapter.setData(domains);
        madapter.notifyDataSetChanged();
        String domaincode="";
        for(String item:  domains)domaincode=domaincode+"##@##"+item;
        DatabaseHandler dhandeler=new DatabaseHandler(this.getActivity());
        dhandeler.open();
        dhandeler.changeContant("SYS18_State_domains",domaincode);
        dhandeler.close();
    }
}
