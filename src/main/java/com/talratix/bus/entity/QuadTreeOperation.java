/*
 * Groups station markers into map bubbles using a point quadtree. buildTree converts each
 * Station's coordinates through QuadTreeCoordinateUtils and inserts them on a background thread
 * into a root box fixed by the YT_ bounds, then signals the given Handler. clusteredAnnotations
 * lays a grid over the visible MapRect, with a cell size taken from the zoom level. It gathers
 * each cell's points from mRoot and turns each non-empty cell into one centred MarkerOptions
 * bubble showing the count. mRoot and mContext are state shared on the instance returned by
 * getInstance.
 */
package com.talratix.bus.entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.talratix.bus.R;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.widget.CircleTextView;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;

public class QuadTreeOperation
{
    /**
     * Created lazily by getInstance; only the context from the first call is kept, and later calls
     * return the same instance.
     */
    public static QuadTreeOperation mInstance;
    
    Context mContext;//上下文
    
    QuadTreeNode mRoot;//根
    
    final double YT_MIN_X = 120.00;//烟台最西边经度
    final double YT_MAX_X = 121.91;//烟台最东边经度
    
    /**
     * Latitude range of the root box; with the two longitude bounds above, these are the only
     * coordinates buildTree will accept.
     */
    final double YT_MIN_Y = 37.10;
    final double YT_MAX_Y = 37.84;


    
    public QuadTreeOperation(){
    	
    }
    
    public static QuadTreeOperation getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new QuadTreeOperation();
            
            mInstance.mContext = context;
        }
        
        return mInstance;
    }
    
    /**
     * 四叉树细分
     *
     */
    public void QuadTreeNodeSubdivide(QuadTreeNode node)
    {

        QuadTreeNodeBoundingBox box = node.boundingBox;
        

        // Splits the box at its midpoints into four equal quadrants; neighbouring children share
        // the xMid and yMid edges, and all four inherit the parent's bucket capacity.
        double xMid = (box.xf + box.x0) / 2.0;
        double yMid = (box.yf + box.y0) / 2.0;
        
        // The "north" children take the y0 to yMid half and the "south" children the yMid to yf
        // half.
        QuadTreeNodeBoundingBox northWest = new QuadTreeNodeBoundingBox(box.x0, box.y0, xMid, yMid);
        node.northWestNode = new QuadTreeNode(northWest, node.bucketCapacity);
        
        QuadTreeNodeBoundingBox northEast = new QuadTreeNodeBoundingBox(xMid, box.y0, box.xf, yMid);
        node.northEastNode = new QuadTreeNode(northEast, node.bucketCapacity);
        
        QuadTreeNodeBoundingBox southWest = new QuadTreeNodeBoundingBox(box.x0, yMid, xMid, box.yf);
        node.southWestNode = new QuadTreeNode(southWest, node.bucketCapacity);
        
        QuadTreeNodeBoundingBox southEast = new QuadTreeNodeBoundingBox(xMid, yMid, box.xf, box.yf);
        node.southEastNode = new QuadTreeNode(southEast, node.bucketCapacity);

    }
    
    /**
     * 四叉树插入数据
     *
     */
    public boolean QuadTreeNodeInsertData(QuadTreeNode node, QuadTreeNodeData data)
    {
        // 数据不在该包围盒内部 return
        if (BoundingBoxContainsData(node.boundingBox, data) == false)
        {
            // buildTree ignores this result, so a station outside the root box is simply left out
            // of the tree.
            return false;
        }
        
        if (node.count < node.bucketCapacity)//节点未满
        {
            // 此包围盒增加此数据
            node.points.add(data);
            // count must stay equal to points.size(), because QuadTreeGatherDataInRange reads only
            // the first count entries.
            node.count++;
            
            return true;
        }
        
        if (node.northWestNode == null)//四个子节点没有创建 则创建
        {

            QuadTreeNodeSubdivide(node);

        }
        
        // Children are tried in this fixed order, so a point lying on a shared edge goes to the
        // first child whose inclusive box holds it. Since the four children cover the whole parent
        // box, a point that passed the check above is stored somewhere below.
        if (QuadTreeNodeInsertData(node.northWestNode, data))
        {
            return true;
        }
        if (QuadTreeNodeInsertData(node.northEastNode, data))
        {
            return true;
        }
        if (QuadTreeNodeInsertData(node.southWestNode, data))
        {
            return true;
        }
        if (QuadTreeNodeInsertData(node.southEastNode, data))
        {
            return true;
        }

        return false;
    }
    
    /**
     * 判断包围盒包含数据
     *
     */
    public boolean BoundingBoxContainsData(QuadTreeNodeBoundingBox box, QuadTreeNodeData data)
    {
        // Both edges are inclusive, so a point exactly on a box border counts as inside.
        boolean containX = data.x >= box.x0 && data.x <= box.xf;
        boolean containY = data.y >= box.y0 && data.y <= box.yf;
        
        return containX && containY;
    }
    
    /**
     * 构造四叉树
     *
     */
    public void buildTree(final ArrayList<Station> stations, final Handler handler)
    {
    	// The tree is built off the calling thread, and mRoot is replaced while the build runs.
    	// Callers should wait for the Handler message before clustering; until then mRoot may be
    	// null, and gathering from a null root yields no bubbles.
    	new Thread(new Runnable() {			
			@Override
			public void run() {
				//烟台市左下角和右上角经纬度
				QuadTreeNodeBoundingBox enclosure = new QuadTreeNodeBoundingBox(YT_MIN_X, YT_MIN_Y, YT_MAX_X, YT_MAX_Y);
				
				// Each node holds up to 4 points before its later points go to children.
				mRoot = new QuadTreeNode(enclosure, 4);
				
				for (int x = 0; x < stations.size(); x++)
				{
					QuadTreeNodeInsertData(mRoot, getDataFromStation(stations.get(x)));
				}

				// Message what 1 is sent once, after all stations have been inserted.
				handler.sendEmptyMessage(1);
			}
		}).start();
    }
    
    /**
     * 通过站点获取四叉树数据
     *
     */
    public QuadTreeNodeData getDataFromStation(Station data)
    {
    	QuadTreeNodeData md = new QuadTreeNodeData();

        // The converted longitude becomes x and latitude becomes y, so x and y are compared
        // against the YT_ longitude and latitude bounds respectively.
        MapCoordinate tencentPoint = QuadTreeCoordinateUtils.toTencentCenter(new MapCoordinate(data.getGpsY(), data.getGpsX()));
        md.x = tencentPoint.getLongitude();
        md.y = tencentPoint.getLatitude();

        md.data = data;

        return md;
    }
    
    /**
     * 聚合数据
     *
     */
    public void QuadTreeGatherDataInRange(QuadTreeNode node, QuadTreeNodeBoundingBox range, ArrayList<QuadTreeNodeData> pointsList)
    {
        if (node == null)
        {
            return;
        }
        // 查询区域是否与节点区域相交
        if (BoundingBoxIntersectsBoundingBox(range, node.boundingBox))
        {
            
            // Points held by an inner node are checked as well as those of its children, since a
            // full node keeps its first four points.
            for (int p = 0; p < node.count; p++)
            {
                // 判断是否在查询区域内
                if (BoundingBoxContainsData(range, node.points.get(p)))
                {
                    pointsList.add(node.points.get(p));
                }
            }
            
            // Subdivide always creates all four children together, so a null northWestNode means
            // this node is a leaf.
            if (node.northWestNode == null)//叶子结点递归结束
            {
                return;
            }
            
            // -------------四个子节点-------------------
            QuadTreeGatherDataInRange(node.northWestNode, range, pointsList);
            QuadTreeGatherDataInRange(node.northEastNode, range, pointsList);
            QuadTreeGatherDataInRange(node.southWestNode, range, pointsList);
            QuadTreeGatherDataInRange(node.southEastNode, range, pointsList);
            
        }
    }
    
    /**
     * 查询区域与包围盒是否相交
     *
     */
    public boolean BoundingBoxIntersectsBoundingBox(QuadTreeNodeBoundingBox one, QuadTreeNodeBoundingBox two)
    {
        // Overlap test with inclusive edges: boxes that only touch along an edge or corner still
        // count as intersecting.
        return one.x0 <= two.xf && one.xf >= two.x0 && one.y0 <= two.yf && one.yf >= two.y0;
    }
      
    
    /**
     * 得到地图最左下角（西南角）点的经纬度
     *
     */
    public LatLng getMinMapRect(MapRect mapRect, float zoomLevel)
    {
        // Snaps to a grid anchored at the box's south-west corner, so cells stay fixed while
        // panning. Example: cell 0.06 and minX 120.70 steps 120.00 to 120.72, then backs off one
        // cell to 120.66. If minX is below 120.00, the result is 120.00 minus one cell.
        double x0 = YT_MIN_X;
        double y0 = YT_MIN_Y;
        
        while (x0 < mapRect.minX)
        {
            x0 = x0 + CellSizeForZoomScale(zoomLevel);
        }
        
        while (y0 < mapRect.minY)
        {
            y0 = y0 + CellSizeForZoomScale(zoomLevel);
        }
        
        x0 = x0 - CellSizeForZoomScale(zoomLevel);
        y0 = y0 - CellSizeForZoomScale(zoomLevel);
        
        // LatLng takes latitude first, so y0 comes before x0.
        return new LatLng(y0, x0);
    }

    /**
     * 整理气泡
     *
     */
    public ArrayList<MarkerOptions> clusteredAnnotations(MapRect mapRect, float zoomLevel, ArrayList<Station> followedStationDatas)
    {
        double cellSize = CellSizeForZoomScale(zoomLevel);
        
        ArrayList<MarkerOptions> clusteredMarkerOptiones = new ArrayList<MarkerOptions>();

        LatLng leftBottom = getMinMapRect(mapRect, zoomLevel);
        // Columns and rows start at the snapped corner and continue while their start is below the
        // view's maximum, so the last cell can extend past the visible edge.
        for (double x = leftBottom.longitude; x < mapRect.maxX;)
        {
            for (double y = leftBottom.latitude; y < mapRect.maxY;)
            {
                MapRect cellMapRect = new MapRect(x, y, x + cellSize, y + cellSize);
                
                ArrayList<QuadTreeNodeData> clusteredDatas = new ArrayList<QuadTreeNodeData>();
                //将这个网格中的气泡进行聚合
                QuadTreeGatherDataInRange(mRoot, new QuadTreeNodeBoundingBox(cellMapRect), clusteredDatas);
                
                if (clusteredDatas.size() > 0)
                {
                    double sumLatitude = 0.0;
                    double sumLongitude = 0.0;
                    boolean containsFollowedStation = false;
                    // IDs are joined with commas and no trailing comma, e.g. A, B, C gives
                    // "A,B,C"; names are concatenated with no separator.
                    String stationId = "";
                    String stationName = "";
                    
                    for (int i = 0; i < clusteredDatas.size(); i++)
                    {
                        QuadTreeNodeData data = clusteredDatas.get(i);
                        sumLongitude = sumLongitude + data.x;
                        sumLatitude = sumLatitude + data.y;
                        stationId = stationId + data.data.getID();
                        stationName = stationName + data.data.getStationName();
                        
                        if (i < clusteredDatas.size() - 1)
                        {
                            stationId = stationId + ",";
                        }
                        // The bubble is marked as followed if any member's ID equals the ID of any
                        // station in followedStationDatas.
                        if (followedStationDatas != null && followedStationDatas.size() > 0)
                        {
                            for (int j = 0; j < followedStationDatas.size(); j++)
                            {
                                if (data.data.getID().equals(followedStationDatas.get(j).getID()))
                                {
                                    containsFollowedStation = true;
                                }
                            }

                        }
                    }
                    
                    // The bubble sits at the mean of its members, e.g. (121.0, 37.5) and (121.2,
                    // 37.7) give (121.1, 37.6), so it is not centred in the cell.
                    double meanLatitude = sumLatitude / clusteredDatas.size();
                    double meanLongitude = sumLongitude / clusteredDatas.size();
                    LatLng tencentBubbleMapPoint = new LatLng(meanLatitude, meanLongitude);
                    
                    CircleTextView view=new CircleTextView(mContext);
                    // At zoom 13.5 or below the text size is 16; above that it is 34 minus the
                    // zoom, e.g. zoom 16 gives 18.
                    if(zoomLevel<=13.5f){
                        view.setTextSize(16);
                    }else{
                    	view.setTextSize(34-zoomLevel);
                    }

                    view.setText(clusteredDatas.size()+"");
                    
                    Bundle info = new Bundle();
                    if (containsFollowedStation)
                    {
                        // A followed cluster gets the b00 background; the other bubbles keep the
                        // view's own background.
                        view.setBackgroundResource(R.drawable.b00);
                        
                        info.putBoolean("selected", true);
                    }
                    else
                    {
                        info.putBoolean("selected", false);
                    }
                    // Marker tag keys: "selected", "count", "title" for the comma-joined IDs, and
                    // "names" for the joined names.
                    info.putInt("count", clusteredDatas.size());
                    info.putString("title", stationId);
                    info.putString("names", stationName);
                    
                    // Anchored at its centre; the info window is enabled only for clusters of one
                    // to four stations, since an empty cell never reaches this point.
                    MarkerOptions bubbleMarkerOptions = new MarkerOptions(tencentBubbleMapPoint).icon(BitmapDescriptorFactory.fromView(view)).anchor(0.5f, 0.5f).tag(info).viewInfoWindow(true).infoWindowEnable(clusteredDatas.size()>0&&clusteredDatas.size()<=4);

                    clusteredMarkerOptiones.add(bubbleMarkerOptions);
                    
                }
                
                y = y + cellSize;
            }
            
            x = x + cellSize;
        }
        
        return clusteredMarkerOptiones;
        
    }
    
    /**
     * 计算地图点之间的间隔距离
     *
     */
    public double CellSizeForZoomScale(float zoomLevel)
    {
        // Larger zoom gives smaller cells, so bubbles split apart as the user zooms in; the float
        // literals widen to double, so each value differs slightly from its decimal form.
        if (zoomLevel < 13.0f)
        {
            return 0.06f;
        }
        else if (zoomLevel < 13.5f)
        {
            return 0.04f;
        }
        else if (zoomLevel < 14.0f)
        {
            return 0.025f;
        }
        else if (zoomLevel < 14.5f)
        {
            return 0.016f;
        }
        else if (zoomLevel < 15.0f)
        {
            return 0.012f;
        }
        else if (zoomLevel < 15.5f)
        {
            return 0.008f;
        }
        else if (zoomLevel < 16.0f)
        {
            return 0.006f;
        }
        else if (zoomLevel < 16.5f)
        {
            return 0.004f;
        }
        else if (zoomLevel < 17f)
        {
            return 0.003f;
        }
        else if (zoomLevel < 18f)
        {
            return 0.002f;
        }
        else if (zoomLevel < 18.5f)
        {
            return 0.001f;
        }
        else
        {
            // Zoom 18.5 and above uses the finest cell, 0.0005.
            return 0.0005f;
        }
        
    }
  
}
