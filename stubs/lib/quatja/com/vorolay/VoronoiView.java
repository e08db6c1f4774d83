// Stand-in for the vorolay library's VoronoiView, which is not served here: it splits its area into
// one Voronoi region per child (JTS computes the diagram, clipped to the view's bounds), lays each
// child out over its region's bounds and clips it to the region.
package quatja.com.vorolay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.VoronoiDiagramBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoronoiView extends ViewGroup {
    public interface OnRegionClickListener {
        void onClick(View view, int region);
    }

    private final Random random = new Random();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One site a child, as fractions of the view's width and height.
     */
    private final List<Coordinate> sites = new ArrayList<>();
    private final List<Path> regions = new ArrayList<>();
    private final List<Rect> bounds = new ArrayList<>();
    /**
     * The size the regions were built for: they are built again only for new sites or a new size.
     */
    private int regionsWidth;
    private int regionsHeight;
    private boolean borders;
    private int generationType = 1;
    private OnRegionClickListener onRegionClickListener;

    public VoronoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void enableBorders(boolean enable) {
        borders = enable;
        invalidate();
    }

    public void enableBorderRoundCorners(boolean enable) {
        borderPaint.setPathEffect(enable ? new CornerPathEffect(8 * getResources().getDisplayMetrics().density) : null);
        invalidate();
    }

    public float getBorderWidth() {
        return borderPaint.getStrokeWidth();
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * 1 places the sites at random, 2 one in each cell of an even grid. It applies from the next
     * refresh.
     */
    public void setGenerationType(int type) {
        generationType = type;
    }

    /**
     * Places new sites, so the regions change.
     */
    public void refresh() {
        sites.clear();
        requestLayout();
        invalidate();
    }

    public void setOnRegionClickListener(OnRegionClickListener listener) {
        onRegionClickListener = listener;
    }

    private void placeSites(int count) {
        sites.clear();
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = columns == 0 ? 0 : (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            if (generationType == 2) {
                sites.add(new Coordinate((i % columns + random.nextDouble()) / columns, (i / columns + random.nextDouble()) / rows));
            } else {
                sites.add(new Coordinate(random.nextDouble(), random.nextDouble()));
            }
        }
    }

    private void buildRegions(int width, int height) {
        if (sites.size() != getChildCount()) {
            placeSites(getChildCount());
        }
        regionsWidth = width;
        regionsHeight = height;
        regions.clear();
        bounds.clear();
        List<Coordinate> points = new ArrayList<>();
        for (Coordinate site : sites) {
            points.add(new Coordinate(site.x * width, site.y * height));
            regions.add(new Path());
            bounds.add(new Rect());
        }
        if (points.isEmpty() || width == 0 || height == 0) {
            return;
        }
        VoronoiDiagramBuilder builder = new VoronoiDiagramBuilder();
        builder.setSites(points);
        builder.setClipEnvelope(new Envelope(0, width, 0, height));
        Geometry diagram = builder.getDiagram(new GeometryFactory());
        for (int i = 0; i < diagram.getNumGeometries(); i++) {
            Geometry cell = diagram.getGeometryN(i);
            int index = points.indexOf((Coordinate) cell.getUserData());
            Path path = regions.get(index);
            Coordinate[] corners = cell.getCoordinates();
            path.moveTo((float) corners[0].x, (float) corners[0].y);
            for (int c = 1; c < corners.length; c++) {
                path.lineTo((float) corners[c].x, (float) corners[c].y);
            }
            path.close();
            Envelope envelope = cell.getEnvelopeInternal();
            bounds.get(index).set((int) envelope.getMinX(), (int) envelope.getMinY(),
                    (int) Math.ceil(envelope.getMaxX()), (int) Math.ceil(envelope.getMaxY()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (sites.size() != getChildCount() || width != regionsWidth || height != regionsHeight) {
            buildRegions(width, height);
        }
        for (int i = 0; i < getChildCount(); i++) {
            Rect rect = bounds.get(i);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            Rect rect = bounds.get(i);
            getChildAt(i).layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int index = indexOfChild(child);
        if (index >= regions.size()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipPath(regions.get(index));
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borders) {
            for (Path region : regions) {
                canvas.drawPath(region, borderPaint);
            }
        }
    }

    /**
     * A tap reports the region whose site is nearest.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onRegionClickListener == null || sites.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            double nearestDistance = Double.MAX_VALUE;
            for (int i = 0; i < sites.size(); i++) {
                double distance = Math.hypot(sites.get(i).x * getWidth() - event.getX(), sites.get(i).y * getHeight() - event.getY());
                if (distance < nearestDistance) {
                    nearest = i;
                    nearestDistance = distance;
                }
            }
            onRegionClickListener.onClick(getChildAt(nearest), nearest);
        }
        return true;
    }
}
