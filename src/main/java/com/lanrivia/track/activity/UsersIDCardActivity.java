/*
 * Shows the stored person's users as a list built locally, with no network call, from the
 * comma-separated idlist and namelist strings, paired by index. Tapping a row starts
 * IDCardInfoActivity with that row's imei as the id extra and its name as the name extra. Without
 * a stored user, or if building fails, the list gets no adapter and stays empty.
 */
package com.lanrivia.track.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.User;
import com.lanrivia.track.model.UserService;

import java.util.ArrayList;
import java.util.List;

public class UsersIDCardActivity extends BaseActivity {

    private ListView mListView;
    private UserListAdapter qdAdapter = null;
    List<Person> personList=null;
    List<User> useList=null;
    private String idlist=null;
    String namelist=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.selectuser);
        setOptionsButtonInVisible();

        mListView = (ListView) findViewById(android.R.id.list);

        personList = new ArrayList<>();
        useList= new ArrayList<>();
        // Any failure while building, such as a null idlist or fewer names than ids, is caught
        // below before the adapter is set, so the list stays empty.
        if (UserService.existsUser()) {
            try
            {
                Person person = UserService.getUser();
                idlist=person.idlist;
                namelist=person.namelist;

                // Both strings are split on commas and paired by index, so "12,34" with "x,y"
                // gives two rows. String.split drops trailing empty pieces, so "12,34," still
                // gives two ids, and names past the last id are ignored.
                String[] idList = idlist.split("\\,");
                String[] nameList=namelist.split("\\,");

                for (int i=0;i<idList.length;i++)
                {
                    User user=new User(R.mipmap.icon_tracing, nameList[i], idList[i]);

                    useList.add(user);

                }

                qdAdapter = new UserListAdapter(useList);
                qdAdapter.notifyDataSetChanged();
                mListView.setAdapter(qdAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // getItemAtPosition goes through the adapter's getItem, so it returns the
                        // User at that index of useList.
                        ListView listView = (ListView) parent;
                        User person = (User) listView
                                .getItemAtPosition(position);
                        Intent intent = new Intent();
                        intent.putExtra("id", person.imei);
                        intent.putExtra("name", person.name);

                        intent.setClass(UsersIDCardActivity.this, IDCardInfoActivity.class);

                        startActivity(intent);

                    }
                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_users_idcard;
    }



    /**
     * Holds the given list by reference rather than a copy; item ids are just the row positions.
     */
    public class UserListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private List<User> itemList;

        public UserListAdapter(List<User> itemList) {
            this.itemList = itemList;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolderQD as the view tag, so findViewById runs only
            // when a row is first inflated.
            ViewHolderQD viewHolderQD;
            if (convertView != null) {
                viewHolderQD = (ViewHolderQD) convertView.getTag();
            } else {
                convertView = View.inflate(UsersIDCardActivity.this, R.layout.user_list, null);
                viewHolderQD = new ViewHolderQD();
                viewHolderQD.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_user_image);
                viewHolderQD.name = (TextView) convertView.findViewById(R.id.tv_all_username);
                convertView.setTag(viewHolderQD);
            }

            // setBackground exists only from API 16 (Jelly Bean); older devices fall back to the
            // deprecated setBackgroundDrawable, which is why the lint warnings are suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolderQD.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId,null));
            } else {
                viewHolderQD.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId,null));
            }

            viewHolderQD.name.setText(itemList.get(position).name);

            return convertView;
        }


        public class ViewHolderQD {
            ImageView titleIcon;
            TextView name;

        }

    }


}
