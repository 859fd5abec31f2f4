/*
 * Shows the signed-in user's Job rows in a paged list with pull-to-refresh, ten rows per request.
 * The page number and the last-page flag are read and changed only through the PlazaAdapter calls
 * getPage, pageAdd, isLastPage, setIsLastPage and pageReset. httpGetPlazaData handles the first
 * load, scrolling to the bottom and refresh. isLoading is set before each request and cleared in
 * all three result callbacks, so only one request is open at a time.
 */
package com.example.secretchat.ui.my;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JobList;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class PCGoAwayActivity extends SwipeBackActivity{
    PlazaAdapter mAdapter;

    ListView mListView;

    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pc_goaway);
        mListView = (ListView) findViewById(R.id.my_go_away_listview);
        // The first page is requested before the adapter is attached to the list; the adapter
        // object already exists, so the reply still lands in it.
        if (mAdapter == null) {
            mAdapter = new PlazaAdapter(this, null);
            httpGetPlazaData(false);
        }

        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page when scrolling stops with the last row in view and its
                // bottom no more than 10 px past the inner bottom edge; e.g. list bottom 1000,
                // padding 20, row bottom 985 triggers a load.
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount()-1 ) {
                    View lastVisibleItemView = absListView.getChildAt(absListView.getChildCount()-1);
                    if (lastVisibleItemView.getBottom() <= absListView.getBottom()-absListView.getPaddingBottom() +10)
                        httpGetPlazaData(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop),
                getResources().getColor(R.color.cyan_backdrop),
                getResources().getColor(R.color.cyan_backdrop),
                getResources().getColor(R.color.cyan_backdrop));

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                // A pull during a running request is ignored by the isLoading check above;
                // pageReset runs before the request, so the page sent is read from the adapter
                // after the reset.
                mAdapter.pageReset();
                httpGetPlazaData(true);
            }
        });

    }

    /**
     * Time of the last no-more-data toast in milliseconds, used to throttle it.
     */
    long lastToast = 0;

    /**
     * True while a page request is on its way, so the same page is not asked for twice.
     */
    boolean isLoading = false;

    /**
     * refresh is true only from pull-to-refresh; it decides whether the old rows are cleared when
     * the reply arrives.
     */
    private synchronized void httpGetPlazaData(final boolean refresh) {

        if (mAdapter !=null && mAdapter.isLastPage()) {
            long curTime = System.currentTimeMillis();
            // Shows the toast at most once per 2500 ms; e.g. with lastToast at 10000, a scroll at
            // 11000 stays silent and one at 12600 shows it.
            if (curTime - lastToast > 2500 ) {
                Toaster.showShort(this,
                        "没有更多数据了");
                lastToast = curTime;
            }
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Read on every request; it must be non-null here, since its tel is read without a check.
        User user = Utils.getUser();
        RequestParams params = new RequestParams();

        params.put("tel",user.getTel());
        params.put("time",System.currentTimeMillis());
        params.put("page", mAdapter.getPage());
        params.put("size", PAGE_SIZE);

        SecretChatRestClient.post("app/my/getAllQiuDaiZou.php", params,

                new SecretChatBaseJsonHttpResponseHandler<JobList, String>() {

                    @Override
                    public void onSuccess(
                            JsonRet<JobList> ret) {
                        isLoading = false;

                        JobList plaza = ret.getData();
                        List<Job> jobs = plaza.getJobs();
                        if ((jobs != null) && jobs.size() != 0) {
                            // Rows are cleared only when the refresh reply has rows, so an empty
                            // reply keeps the old list on screen.
                            if (refresh)
                                mAdapter.clear();
                            mAdapter.addAll(jobs);
                            // A full 10-row reply advances the adapter's page; fewer rows mark the
                            // last page, and the check at the top of httpGetPlazaData then stops
                            // requests while isLastPage() reports true.
                            if (jobs.size() >=PAGE_SIZE )
                                mAdapter.pageAdd();
                            else
                                mAdapter.setIsLastPage(true);
                        }

                    }

                    @Override
                    public void onFailure(JsonRet<String> ret) {
                        isLoading = false;
                        Toaster.showShort(
                                SecretChatApplication.applicationContext,
                                ret.getMessage() + "");
                    }

                    @Override
                    public void OnError(String msg) {
                        isLoading = false;
                    }

                    @Override
                    public Type getRightType() {
                        return new TypeToken<JsonRet<JobList>>() {
                        }.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<String>>() {
                        }.getType();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Here the spinner follows the request directly: on when it starts, off
                        // when a response comes back.
                        swipe.setRefreshing(true);
                    }

                    @Override
                    public void onResponse() {
                        super.onResponse();
                        swipe.setRefreshing(false);
                    }
                });

    }

    /**
     * Rows per request, and also the count that tells a full page from the last one.
     */
    protected static final int PAGE_SIZE = 10;
}
