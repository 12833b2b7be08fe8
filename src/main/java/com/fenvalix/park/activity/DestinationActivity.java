/*
 * Lets the user pick a destination place, either from a stored history or from keyword search
 * results. The chosen place is broadcast to MainActivity under the key "POI", and the screen
 * closes. poiListBeanList and distanceList are shared by every path and must stay index-aligned,
 * since the adapter shows row i with distance i; showHistory and onPoiSearched both rebuild them
 * and then install a new adapter. The tag field records which mode the list is in and decides, on
 * click, whether the chosen place is also saved to history.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.intent.BroadExtra;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.ConvertUtil;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.adapter.DestinationAdapter;
import com.fenvalix.park.bean.PoiResultBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Layout(id=R.layout.activity_destination)
public class DestinationActivity extends BindActivity implements 
														PoiSearch.OnPoiSearchListener{

	@Component
	private Button bt_back; 
	@Component
	private EditText et_destintion;
	@Component
	private ImageView img_delete;
	@Component
	private ListView destintion_lv;
	/**
	 * Replaced, not updated, whenever the list changes: mode 1 for history rows, mode 2 for search
	 * rows.
	 */
	private DestinationAdapter adapter;
	private List<PoiResultBean> poiListBeanList;
	//poi搜索信息实体类
	private PoiResultBean poiResultBean;
	//判断输入框是否有输入内容，默认为1没有输入，2为有输入
	private int tag = 1;
	
	private LatLng user_latlng;//用户当前坐标
	private List<String> distanceList;//bean实体类中没有距离这个属性，所以定义一个该列表用来存放距离数据
	
	// poi搜索
 	private PoiSearch.Query query;			// Poi查询条件类
 	private PoiSearch poiSearch;			    // POI搜索
 	private PoiResult poiResult; 				// poi返回的结果
	
	
	
	@Override
	public void onBindData() {
		//获取用户当前的坐标
		context = this;
		// Read once; every distance computed later is measured from this point, so distances do
		// not follow the user while the screen is open.
		user_latlng = getIntent().getParcelableExtra("user_latlng");
		showHistory();
	}
	private void showHistory() {
		//获取保存在本地的poi搜索记录  
		poiListBeanList = DBdataUtil.getPoiResultlist(this);
		Logs.e(poiListBeanList.toString());
		//获取用户与该poi之间的距离，最后会将距离数据保存在distanceList列表中
		getDistanceData();
		
		// New picks are appended at the end of the stored list, so reversing shows the newest
		// first; both lists are reversed together to keep row i matched with distance i.
		Collections.reverse(poiListBeanList);
		Collections.reverse(distanceList);
		adapter = new DestinationAdapter(1,poiListBeanList, distanceList, this);
		destintion_lv.setAdapter(adapter);
	}
	//获取用户与poi之间的距离
	private void getDistanceData() {
		// Rebuilt from scratch on each call, so its size and order follow poiListBeanList as it is
		// at that moment.
		distanceList = new ArrayList<String>();
		for (int i = 0; i < poiListBeanList.size(); i++) {
			double latitude = ConvertUtil.convertToDouble(poiListBeanList.get(i).getLatitude(), 00.00);
			double longitude = ConvertUtil.convertToDouble(poiListBeanList.get(i).getLongitude(), 00.00);
			LatLng des_latLng = new LatLng(latitude, longitude);
			
			// calculateLineDistance returns metres, so dividing by 1000 gives kilometres; for
			// example 2345 m becomes 2.345.
			float fl_distance = AMapUtils.calculateLineDistance(user_latlng,des_latLng)/1000;
			// The pattern keeps one decimal and no forced integer digit: 2.345 prints as "2.3" and
			// 0.5 prints as ".5".
			DecimalFormat decimalFormat = new DecimalFormat(".0");//格式化小数 
			String str_distance = decimalFormat.format(fl_distance);//返回的distance就是计算出来的距离 
			distanceList.add(str_distance);
		}
		
	}


	@Override
	public void onBindListener() {
		et_destintion.addTextChangedListener(new TextWatcher() {
			
			// Runs on every edit, including the clear done by img_delete, so each keystroke starts
			// a new search and emptying the box restores the history.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = s.toString();
				if (TextUtils.isEmpty(content)) {
					tag = 1;
					img_delete.setVisibility(View.GONE);
					// onPoiSearched replaced poiListBeanList with the latest results, so the
					// stored history is loaded again.
					showHistory();
				}else {
					tag = 2;
					img_delete.setVisibility(View.VISIBLE); 
					//根据输入的内容去搜索poi数据
					getPoiData(content);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
		
		destintion_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both modes read the row from poiListBeanList, the list shown: until a reply to
				// the typed text with places replaces it, that is the history. Search mode also
				// keeps the place in the history.
				if (tag != 1) {
					poiResultBean = poiListBeanList.get(position);
					
					// finish() inside set does not return from this method, so the saving below
					// still runs.
					getBroadcast(MainActivity.class, "POI").send(new BroadExtra() {
						
						@Override
						public void set(Intent intent) {
							Bundle bundle = new Bundle();
							
							bundle.putSerializable("result", poiResultBean);
							
							intent.putExtras(bundle);
							finish();
						}
					});
					Logs.e("title--------"+poiResultBean.getTitle());
					
					//将poi对象存储在本地
					List<PoiResultBean> poiResultBeanList = DBdataUtil.getPoiResultlist(DestinationActivity.this);
					// Reads the stored list afresh rather than poiListBeanList, which in this mode
					// holds search rows.
					for (int i = 0; i < poiResultBeanList.size(); i++) {
						Logs.e("哈哈哈--"+poiResultBeanList.get(i).getTitle());
						// Duplicates are judged by title alone; on a match the method returns
						// without writing anything.
						if (poiResultBeanList.get(i).getTitle().equals(poiResultBean.getTitle())) {
								return;
						}
					}
					poiResultBeanList.add(poiResultBean);
					DBdataUtil.putPoiResultList(DestinationActivity.this, poiResultBeanList);
					
				}else {
					// History mode only sends the place; the stored list is left unchanged.
					poiResultBean = poiListBeanList.get(position);
					getBroadcast(MainActivity.class, "POI").send(new BroadExtra() {
						
						@Override
						public void set(Intent intent) {
							Bundle bundle = new Bundle();
							
							bundle.putSerializable("result", poiResultBean);
							
							intent.putExtras(bundle);
							finish();
						}
					});
					
				}
				
			}
		});
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which also resets tag, hides this icon
				// and reloads the history.
				et_destintion.setText(null);
				img_delete.setVisibility(View.GONE);
				tag = 1;
			}
		});
	}
	
	
	//根据搜索框中输入的内容获取poi列表数据
	private void getPoiData(String name) {
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
				query = new PoiSearch.Query(name, "", "天津市");
				// A new PoiSearch is made per keystroke and query is overwritten; onPoiSearched
				// compares against it to drop replies to older text.
				poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				// 异步搜索
				poiSearch.searchPOIAsyn();
	}

	//poi查询结果回调
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// 1000 is the success code checked here; any other code is shown to the user as a bare
		// number in a toast.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Replies for an earlier query, received after the user typed more, are ignored
				// without any message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
					
					
					if (poiItems != null && poiItems.size() > 0) {
						// A fresh list replaces the shown one; when a reply has no places, the
						// previous rows stay on screen.
						poiListBeanList = new ArrayList<PoiResultBean>();
						StringBuffer sb ;
						// This local variable hides the field of the same name, so building rows
						// leaves the last picked place untouched.
						PoiResultBean poiResultBean;
						for (int i = 0; i < poiItems.size(); i++) {
							poiResultBean = new PoiResultBean() ;
							sb = new StringBuffer() ;
							
							// City, district, business area and snippet are joined with no
							// separator into one address string.
							sb.append(poiItems.get(i).getCityName()).append(poiItems.get(i).getAdName())
							.append(poiItems.get(i).getBusinessArea()).append(poiItems.get(i).getSnippet());
							poiResultBean.setTitle(poiItems.get(i).getTitle());
							poiResultBean.setAdress(sb.toString());
							// Coordinates are stored as decimal strings, the form getDistanceData
							// parses back to numbers.
							poiResultBean.setLatitude(poiItems.get(i).getLatLonPoint().getLatitude()+"");
							poiResultBean.setLongitude(poiItems.get(i).getLatLonPoint().getLongitude()+"");
							poiListBeanList.add(poiResultBean);
						}
						// Must run after the list is filled, since it reads poiListBeanList to
						// build distanceList.
						getDistanceData();
						//用来标识poi搜索数据的listview条目
						adapter = new DestinationAdapter(2, poiListBeanList, distanceList, this);
						destintion_lv.setAdapter(adapter);
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					} else {
						Toast.makeText(this,"对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * This screen only calls searchPOIAsyn, never a single-item lookup, so this callback does
	 * nothing.
	 */
	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}
	/**
	 * 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		String infomation = "推荐城市\n";
		// Each city adds one line with its name, area code and administrative code.
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		Toast.makeText(this,infomation, Toast.LENGTH_SHORT).show();
	}
}
