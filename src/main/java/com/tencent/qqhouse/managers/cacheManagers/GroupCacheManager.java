/*
 * Fetches the list of groups (exposed as routes) for a city and stores it in DataCache keyed by
 * city id. A fetch records its city in requestedCity, and when the KFT_LIST reply arrives
 * onHttpRecvOK saves the list under that city. Before saving, it carries each route's signup
 * status over from the cached list when no user is logged in. The update and reset methods edit
 * signup status in the cached list of the current DataCache city and save it back. The singleton
 * is itself the callback for its requests and relays KFT_LIST successes, plus every error and
 * cancellation, to registered listeners.
 */
package com.tencent.qqhouse.managers.cacheManagers;

import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.GroupList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupCacheManager implements HttpCallback {
	private static final String TAG = GroupCacheManager.class.getSimpleName();
    /**
     * Reassigned by most methods before use, either from DataCache or from requestedCity.
     */
    private City currentCity;
    /**
     * Set only by the two fetch methods; onHttpRecvOK reads it to decide where the reply is
     * stored.
     */
    private City requestedCity;
	/**
	 * A synchronized list, so listeners can be added or removed from other threads while results
	 * are delivered.
	 */
	private List<HttpCallback> listeners = Collections.synchronizedList(new ArrayList<HttpCallback>());

	private static class InstanceHolder {
		private static final GroupCacheManager INSTANCE = new GroupCacheManager();
	}
	
	private GroupCacheManager() {

	}

	public static GroupCacheManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * city must be non-null. This only reads the cache and never starts a request.
	 */
	public GroupList getGroupList(City city) {
		return DataCache.getGroupList(city.getCityid());
	}
	
	public final void addListener(HttpCallback listener) {
		listeners.add(listener);
	}

	public final void removeListener(HttpCallback listener) {
		listeners.remove(listener);
	}

	/**
	 * requestedCity is left as it is, so a reply already in flight is still saved under it.
	 */
	public final void reset() {
		currentCity = null;
		listeners.clear();
	}
	
	/**
	 * update signUpStatus in groupList in cache
	 */
	public void updateSignupStatus(String rid,int signupstatus) {
		// Works only on the current DataCache city. The cached list is changed in place and then
		// saved back.
		currentCity = DataCache.getCurrentCity();
		if(currentCity != null){
			GroupList groupList = DataCache.getGroupList(currentCity.getCityid());
			if(groupList != null && groupList.getRoutes() != null && groupList.getRoutes().length > 0){
				Group[] groups = groupList.getRoutes();
				for(int i=0; i<groups.length; i++){
					Group group = groups[i];
					// Every route whose rid matches is updated, not just the first, and a null rid
					// matches nothing.
					if(rid!= null && rid.equals(group.getRid())){
						group.setSignupstatus(signupstatus);
					}
				}
				DataCache.saveGroupList(currentCity.getCityid(), groupList);
			}
		}
	}
	
	public void fetchGroupList() {
		currentCity = DataCache.getCurrentCity();
		requestedCity = currentCity;
		if (currentCity != null) 
			RequestSender.send(HouseRequestBuilder.buildKftListRequest(currentCity.getCityid()), this);
    }
    
	/**
	 * The request uses the given city, and onHttpRecvOK saves the reply under the most recently
	 * requested city.
	 */
	public void refreshForCity(City city) {
		currentCity = city;
		requestedCity = city;
		if (currentCity != null) 
			RequestSender.send(HouseRequestBuilder.buildKftListRequest(currentCity.getCityid()), this);
	}
	
	/**
	 * 重置报名集团的报名状态
	 */
	public void resetSignupStatus() {
		currentCity = DataCache.getCurrentCity();
		if(currentCity != null){
			GroupList groupList = DataCache.getGroupList(currentCity.getCityid());
			if(groupList != null && groupList.getRoutes() != null && groupList.getRoutes().length > 0){
				Group[] groups = groupList.getRoutes();
				for(int i=0; i<groups.length; i++){
					Group group = groups[i];
					// Every route is set to 0, whatever its rid or kft id.
					group.setSignupstatus(0);
				}
				DataCache.saveGroupList(currentCity.getCityid(), groupList);
			}
		}
	}
	
	public void resetSignupStatusForKft(String kftId) {
		currentCity = DataCache.getCurrentCity();
		if(currentCity != null){
			GroupList groupList = DataCache.getGroupList(currentCity.getCityid());
			if(groupList != null && groupList.getRoutes() != null){
				Group[] groups = groupList.getRoutes();
				for(int i=0; i< groups.length; i++){
					Group group = groups[i];
					// Only the first route with a matching kft id is reset, and null entries are
					// skipped. The list is saved back even when nothing matches.
					if(group != null && group.getKftid().equals(kftId)){
						group.setSignupstatus(0);
						break;
					}
				}
				DataCache.saveGroupList(currentCity.getCityid(), groupList);
			}
		}
	}

	/**
	 * Each new route takes its status from the first cached route with the same rid. Example: new
	 * rids "a" and "b" against a cache holding "b" with status 1 give new "b" status 1, while "a"
	 * keeps the server value. Nothing is copied when no cached list exists.
	 */
	private void copySignupStatus(Group[] routes, City city) {
		GroupList oldGroupList = DataCache.getGroupList(city.getCityid());
		if(oldGroupList != null && oldGroupList.getRoutes() != null && oldGroupList.getRoutes().length > 0){
			Group[] oldRoutes = oldGroupList.getRoutes();
			for(int i=0; i<routes.length; i++){
				Group newRoute = routes[i];
				for(int j=0; j<oldRoutes.length; j++){
					Group oldRoute = oldRoutes[j];
					if(newRoute.getRid() != null && newRoute.getRid().equals(oldRoute.getRid())){
						newRoute.setSignupstatus(oldRoute.getSignupstatus());
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onHttpRecvOK(HttpRequest request, Object obj) {
		HttpTagDispatch.HttpTag tag = request.getTag();
		if (HttpTagDispatch.HttpTag.KFT_LIST.equals(tag)) {
			GroupList groupList = (GroupList) obj;
			// The reply is attributed to requestedCity, not to whatever the signup methods have
			// since put into currentCity.
			currentCity = requestedCity;
			if(currentCity != null && groupList != null && groupList.getRoutes() != null && groupList.getRoutes().length > 0) {
				Group[] routes = groupList.getRoutes();
				// Cached status is copied only when no user is logged in. With a user, the
				// server's values are saved as they are.
				if (UserInfoCache.getInstance().getUserInfo() == null) {
					copySignupStatus(routes, currentCity);
				}
				DataCache.saveGroupList(currentCity.getCityid(), groupList);
			}
            // Listeners are told even when the reply was empty and nothing was saved.
            if (listeners != null) {
                for (HttpCallback next : listeners) {
                    next.onHttpRecvOK(request, obj);
                }
            }
		}
	}

	@Override
	public void onHttpRecvError(HttpRequest request, HttpCode code, String o) {
		// Errors and cancellations are relayed for any tag, unlike successes, which are limited to
		// KFT_LIST.
		LogUtils.logError(TAG, "ERROR: get kftList is wrong!");
		if (listeners != null) {
            for (HttpCallback next : listeners) {
                next.onHttpRecvError(request, code, o);
            }
        }
	}

	@Override
	public void onHttpRecvCancelled(HttpRequest request) {
		if(listeners != null){
            for (HttpCallback next : listeners) {
                next.onHttpRecvCancelled(request);
            }
        }
	}

}
