/*
 * Runs contact and conversation searches for a search screen and pushes the results back to it. A
 * query is trimmed and handed to a background task. Digit-only queries longer than two characters
 * go to a remote phone lookup, whose callback delivers the results. Other queries are matched
 * against local favorites, organization members and chat groups, in that order, and are returned
 * through onPostExecute. Matched text is wrapped in a colored font tag, and each result batch also
 * requests a status pull for its user entries. A bound communication service reports user status
 * changes to the screen through a callback; initialize binds it and destroy unbinds it.
 */
package com.calsalia.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Net.NetInterface;
import com.calsalia.ecloud.Net.NetInterfaceCallBack;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.dialog.RunningDialog;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.model.ContactSearchModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.PhoneUserResponse;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.ISearchUserStatusCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.SearchScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchController {

    private SearchScreen screen;

    private NetInterface netInterface;

    /**
     * Paging for the phone lookup: currentPage is sent and then incremented on each numeric
     * search, so repeated searches ask for successive pages until resetSearch sets it back to 1.
     */
    private int pageSize = 30;
    private int currentPage = 1;

    /**
     * 组织架构数据库数据访问对象
     */
    private OrganizationDAO organizationDAO;


    private ChatDAO chatDAO;

    private Context context;

    private ICommunicationService iCommunicationService;
    private ArrayList<String> totalSearchUsersList = new ArrayList<>();
    protected RunningDialog runningDialog;

    /**
     * Receives user status maps from the communication service and forwards them unchanged to the
     * screen; it is registered on connect and unregistered on disconnect.
     */
    private ISearchUserStatusCallback.Stub mCallback = new ISearchUserStatusCallback.Stub() {
        @Override
        public void onUserStatusChange(Map users) throws RemoteException {
            screen.notifyUserStatus(users);
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service reference is still null if the connection never completed, and in that
            // case the unregister call is skipped.
            try {
                if (iCommunicationService != null) {
                    iCommunicationService.unregisterSearchUserStatus(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder as the service interface and registers the status callback, so
            // status changes start reaching the screen from here on.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);

            try {
                iCommunicationService.registerSearchUserStatus(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    public SearchController(Context context, SearchScreen searchScreen) {
        this.context = context;
        this.screen = searchScreen;
        this.organizationDAO = OrganizationDAO.getInstance();
        this.chatDAO = ChatDAO.getInstance();
        netInterface = new NetInterface(context);

    }

    /**
     * Binding is asynchronous, so the status callback is registered only later, when
     * onServiceConnected runs.
     */
    public void initialize() {
        Intent i = new Intent(context, CommunicationService.class);
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void unbindService() {
        // unbindService does not deliver onServiceDisconnected, so it is called by hand here to
        // unregister the status callback.
        context.unbindService(mServiceConnection);
        mServiceConnection.onServiceDisconnected(null);

    }

    /**
     * type picks the sources: 0 is favorites only, 1 is organization members only, 2 is chat
     * groups only and 3 is all three. A null, empty or all-whitespace query clears the screen with
     * an empty list and starts no task.
     */
    public void searchContact(String param, int type) {

        if (TextUtils.isEmpty(param) || param.trim().isEmpty()) {
            screen.refreshQueryResult(new ArrayList<>());
            return;
        }
        param = param.trim();

        SearchTask searchTask = new SearchTask();
        // AsyncTask params here are all Strings, so the type is sent as text and parsed back with
        // Integer.valueOf in doInBackground.
        searchTask.execute(param, type + "");
    }


    public void searchContact(String param) {
        // Type 3 searches every source.
        searchContact(param, 3);
    }

    /**
     * Runs one search off the main thread. It also serves as the callback for the phone lookup, so
     * the same instance carries searchParam into the network result handlers.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<ContactSearchModel>> implements NetInterfaceCallBack, Response.Listener<List<PhoneUserResponse.DataBean>>, Response.ErrorListener {

        private String searchParam = "";

        @Override
        protected ArrayList<ContactSearchModel> doInBackground(String... params) {
            searchParam = params[0];
            int searchType = Integer.valueOf(params[1]);
            // ContextCompat.getColor returns an ARGB int, so the color attribute holds that int in
            // decimal; an opaque color gives a negative number.
            String paramHtml = "<font color='" + ContextCompat.getColor(context, R.color.main_color) + "'>" + searchParam + "</font>";
            ArrayList<ContactSearchModel> data = new ArrayList<>();
            ArrayList<DeptElement> employeesByFavorite = null;
            // A query such as "138" is sent to the server as a phone lookup. Returning null makes
            // onPostExecute skip the refresh, and onNetResult delivers the results instead. A
            // two-digit query such as "13" falls through to the local search.
            if (isNumeric(searchParam) && searchParam.length() > 2) {
                netInterface.getUserByPhone(this, searchParam, (currentPage++) + "", pageSize + "");
                return null;
            } else {
                //用户名称查询
                //查询本地数据

                if (searchType == 3 || searchType == 0) {
                    // Favorites of the logged-in user are matched by substring on user code, title
                    // or pinyin and are tagged as contact type 0.
                    employeesByFavorite = organizationDAO.getEmployeesByFavorite(ECloudApp.i().getLoginInfo().getUserid());

                    for (DeptElement deptElement : employeesByFavorite) {
                        if (deptElement.getUsercode().contains(searchParam) || deptElement.getTitle().contains(searchParam) || (deptElement.getPinyin() != null && deptElement.getPinyin().contains(searchParam))) {
                            ContactSearchModel model = new ContactSearchModel();

                            // The department name for the description needs a separate store
                            // lookup for each match.
                            Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(deptElement.getId());
                            model.setDescription(employee.getDeptname());
                            model.setContactId("" + deptElement.getId());
                            model.setContactName(deptElement.getTitle().replace(searchParam, paramHtml));
                            model.setSex(deptElement.getSex());
                            model.setChatType(0);
                            model.setContactType(0);
                            model.setOnLineType(ECloudApp.i().getUserOnLineType(deptElement.getId()));
                            data.add(model);
                        }
                    }
                }


                if (searchType == 3 || searchType == 1) {
                    ArrayList<DeptElement> contactList = new ArrayList<>();
                    // The member search mode depends on the first character. A digit uses mode 1.
                    // A Latin letter uses mode 1 when the current language is 0 and mode 4
                    // otherwise. A character from 0x4E00 to 0x9FBB uses mode 3. Any other first
                    // character leaves contactList empty.
                    if (Character.isDigit(searchParam.charAt(0))) {
                        organizationDAO.searchmember(1, searchParam, contactList);
                    } else if (isLetter(searchParam.charAt(0))) {
                        if (ECloudApp.i().GetCurrnetLang() == 0) {
                            organizationDAO.searchmember(1, searchParam, contactList);
                        } else {
                            organizationDAO.searchmember(4, searchParam, contactList);
                        }
                    } else if (isChinese(searchParam)) {
                        organizationDAO.searchmember(3, searchParam, contactList);
                    }

                    for (DeptElement deptElement : contactList) {
                        // Members already listed as favorites are skipped so a person is not shown
                        // twice; this depends on DeptElement equality.
                        if (employeesByFavorite != null && employeesByFavorite.contains(deptElement)) {
                            continue;
                        }

                        ContactSearchModel model = new ContactSearchModel();

                        Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(deptElement.getId());
                        model.setDescription(employee.getDeptname());
                        model.setContactId("" + deptElement.getId());
                        model.setContactName(deptElement.getTitle().replace(searchParam, paramHtml));
                        model.setSex(deptElement.getSex());
                        model.setChatType(0);
                        model.setContactType(1);
                        model.setOnLineType(ECloudApp.i().getUserOnLineType(deptElement.getId()));
                        data.add(model);
                    }
                }


                if (searchType == 3 || searchType == 2) {

                    ArrayList<ChatModel> chatModelsSubject = new ArrayList<>();
                    // Groups whose subject matches are added first, with contact type 2 and chat
                    // type 1.
                    chatDAO.searchConversationSubject(ECloudApp.i().getLoginInfo().getUserid(), searchParam, 1, chatModelsSubject);
                    for (ChatModel trueModel : chatModelsSubject) {
                        ContactSearchModel model = new ContactSearchModel();
                        model.setContactId(trueModel.getChatid());
                        model.setContactName(trueModel.getSubject().replace(searchParam, paramHtml));
                        model.setContactType(2);
                        model.setChatType(1);
                        data.add(model);
                    }

                    ArrayList<ChatModel> chatModels = new ArrayList<>();
                    // Groups are also found through member names. The HashSet drops duplicate
                    // ChatModel entries by ChatModel equality, so the list built from it is in no
                    // fixed order.
                    chatDAO.searchConversation(ECloudApp.i().getLoginInfo().getUserid(), searchParam, 1, chatModels);

                    HashSet<ChatModel> chatModelsCopy = new HashSet<>(chatModels);
                    ArrayList<ChatModel> arrayList = new ArrayList<>(chatModelsCopy);
                    for (ChatModel trueModel : arrayList) {
                        // A group already added through its subject is not added again.
                        if (chatModelsSubject.contains(trueModel)) {//如果有同名组qun则过滤
                            continue;
                        }
                        ContactSearchModel model = new ContactSearchModel();
                        model.setContactId(trueModel.getChatid());
                        model.setContactName(trueModel.getSubject());

                        // The description is the prefix string followed by each matching member
                        // name and a separator. The substring then drops the last character, which
                        // is that trailing separator when at least one name matched.
                        StringBuilder sb = new StringBuilder(context.getString(R.string.search_item_contain));
                        for (ChatMemberModel model1 : chatDAO.loadChatMember(trueModel.getChatid())) {
                            String username = model1.getUsername();
                            if (username == null) {
                                continue;
                            }
                            if (username.contains(searchParam)) {
                                sb.append(username.replace(searchParam, paramHtml)).append("、");
                            }
                        }
                        model.setDescription(sb.substring(0, sb.length() - 1).toString());
                        model.setContactType(2);
                        model.setChatType(1);
                        data.add(model);
                    }


                }

            }

            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactSearchModel> result) {
            super.onPostExecute(result);

            // A null result means the phone branch ran, and its results come through the network
            // callbacks instead.
            if (result != null) {
                getUserStatus(result);
                screen.refreshQueryResult(result);
            }
        }


        @Override
        public void onNetResult(String interfaceAction, String jsonString) {

            Gson gson = new Gson();
            PhoneUserResponse phoneUserResponse = gson.fromJson(jsonString, PhoneUserResponse.class);
            List<PhoneUserResponse.DataBean> data = phoneUserResponse.getData();
            if (data == null) {
                return;
            }
            ArrayList<ContactSearchModel> contactSearchModels = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                PhoneUserResponse.DataBean dataBean = data.get(i);
                ContactSearchModel model = new ContactSearchModel();
                model.setContactId(dataBean.getEmpId() + "");
                model.setContactType(1);
                model.setChatType(0);
                model.setSex(dataBean.getSex() == null ? 1 : dataBean.getSex().intValue());
                String paramHtml = "<font color='" + ContextCompat.getColor(context, R.color.main_color) + "'>" + searchParam + "</font>";
                String replace = dataBean.getPhone().replace(searchParam, paramHtml);
                model.setContactName(dataBean.getName() + "(" + replace + ")");
                model.setDescription(dataBean.getDeptname());
                model.setOnLineType(ECloudApp.i().getUserOnLineType(dataBean.getEmpId()));
                contactSearchModels.add(model);
            }
            getUserStatus(contactSearchModels);
            screen.refreshQueryResult(contactSearchModels);
        }

        @Override
        public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
            // Sends null to the screen to signal failure, unlike the empty list used for a blank
            // query.
            screen.refreshQueryResult(null);
        }

        @Override
        public void onNetFinished(String interfaceAction) {

        }


        @Override
        public void onResponse(List<PhoneUserResponse.DataBean> dataBeen) {
            HashSet<PhoneUserResponse.DataBean> dataCopy = new HashSet<>(dataBeen);
            ArrayList<ContactSearchModel> contactSearchModels = new ArrayList<>();
            Iterator<PhoneUserResponse.DataBean> iterator = dataCopy.iterator();
            while (iterator.hasNext()) {
                PhoneUserResponse.DataBean dataBean = iterator.next();
                ContactSearchModel model = new ContactSearchModel();
                model.setContactId(dataBean.getEmpId() + "");
                model.setContactType(1);
                model.setChatType(0);
                model.setSex(1);
                String paramHtml = "<font color='" + ContextCompat.getColor(context, R.color.main_color) + "'>" + searchParam + "</font>";
                String replace = dataBean.getPhone().replace(searchParam, paramHtml);
                model.setContactName(dataBean.getName() + "(" + replace + ")");
                model.setDescription(dataBean.getDeptname());
                model.setOnLineType(ECloudApp.i().getUserOnLineType(dataBean.getEmpId()));
                contactSearchModels.add(model);
            }
            getUserStatus(contactSearchModels);
            screen.refreshQueryResult(contactSearchModels);
        }


        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }


    /**
     * Counts results whose contact type is not 2 (groups) and, if there are any, asks the app's
     * status thread to pull status in mode 3 for their ids. The contact ids of those entries must
     * parse as integers.
     */
    private void getUserStatus(List<ContactSearchModel> result) {
        int userSum = 0;
        for (int i = 0; i < result.size(); i++) {
            ContactSearchModel model = result.get(i);
            if (model.getContactType() != 2) {
                userSum++;
            }
        }

        if (userSum > 0) {
            int[] idList = new int[userSum];
            for (int i = 0; i < result.size(); i++) {
                ContactSearchModel model = result.get(i);
                if (model.getContactType() != 2) {
                    idList[i] = Integer.valueOf(model.getContactId());
                }
            }

            // The status thread may not exist, and then no pull is requested.
            if (ECloudApp.i().GetStatusThread() != null) {
                ECloudApp.i().GetStatusThread().SetPullStatus(3, idList);
            }
        }
    }

    private static boolean isLetter(char c) {
        return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
    }

    /**
     * Checks only the first character against the range 0x4E00 to 0x9FBB. An empty string throws,
     * but the search path only passes trimmed, non-empty text.
     */
    public static boolean isChinese(String str) {
        return str.charAt(0) >= 0x4E00 && str.charAt(0) <= 0x9FBB;
    }

    /**
     * The pattern allows zero digits, so an empty string counts as numeric. The length check in
     * doInBackground keeps short strings out of the phone branch.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Starts phone-lookup paging again from page 1.
     */
    public void resetSearch() {
        currentPage = 1;
        totalSearchUsersList.clear();
    }


    /**
     * Clears and drops the list, then unbinds, which also unregisters the status callback.
     */
    public void destroy() {
        totalSearchUsersList.clear();
        totalSearchUsersList = null;
        unbindService();
    }
}
