/*
 * An endless image carousel built from an inflated layout holding a ViewPager, a description text
 * and a row of dots. setOnImageClickListener stores the paths, descriptions and listener and adds
 * one dot per image. It then installs an adapter that reports Integer.MAX_VALUE pages and maps
 * each page to position modulo imgCount, and starts the pager near the middle so swiping works
 * both ways. Each image gets one lazily created ImageView, cached in imgs and reused for every
 * page with the same index. onPageSelected keeps the highlighted dot and description in step,
 * using count as the previously selected index.
 */
package com.branoro.news.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.news.R;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager
        extends LinearLayout
        implements ViewPager.OnPageChangeListener
{
	private View view;
	private ViewPager vp;
	private TextView tv, tv_desc;
	private LinearLayout ll, ll_point;

	/**
	 * The same field is reassigned for each dot size change.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * 图片数量
	 */
	private int imgCount;
	/**
	 * 图片数组
	 */
	private ImageView[] imgs;
	/**
	 * 描述
	 */
	private List<String> descs = new ArrayList<>();
	/**
	 * 地址
	 */
	private List<String> imgPaths = new ArrayList<>();

	/**
	 * 点击事件
	 */
	ImageCycleViewListener imageOnClickListener;


	/**
	 * Index of the currently highlighted dot and description; it starts at 0.
	 */
	private int count;
	private MyPagerAdapter adapter;

	public MyViewPager(Context context)
	{
		super(context);
		init(context);
	}

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

	}

	public MyViewPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		view = View.inflate(context, R.layout.item_viewpager, null);
		addView(view);
		vp = (ViewPager) view.findViewById(R.id.vp);
		tv = (TextView) view.findViewById(R.id.tv);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);

	}

	/**
	 * 获得imageview
	 *
	 * @param imageView 图片
	 * @param path      路径
	 * @param position  位置
	 * @return
	 */
	private ImageView getImageView(ImageView imageView, final String path, final int position)
	{
		// Only a newly created view loads its image and gets a click listener; a reused view keeps
		// both.
		if (imageView == null)
		{
			imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Context context = getContext();
			if (context != null)
			{
				CommonApplication imageLoader = (CommonApplication) context
						.getApplicationContext();
				imageLoader.loadUrlImage(imageView, path, R.drawable.viewpager_bg);
			}
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// position has already been reduced modulo imgCount, so this modulo leaves it
					// unchanged.
					imageOnClickListener.onImageClick(position % MyViewPager.this.imgCount, v);
				}
			});
		}
		// The cached view may still sit in the pager for another page position, and adding a view
		// that already has a parent throws in Android, so it is detached first.
		if (imageView.getParent() != null)
		{
			ViewGroup parent = (ViewGroup) imageView.getParent();
			parent.removeView(imageView);
		}

		vp.addView(imageView);
		return imageView;

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Example: with 3 images, page 1073741824 gives 1073741824 % 3 = 1.
		int startPosition = position % MyViewPager.this.imgCount;
		// LayoutParams sizes are in pixels: unselected dots are 6×6 and the selected dot is 10×10.
		params = new LinearLayout.LayoutParams(6, 6);
		params.setMargins(8, 0, 0, 0);
		ll_point.getChildAt(count).setLayoutParams(params);
		ll_point.getChildAt(count).setEnabled(false);

		params = new LinearLayout.LayoutParams(10, 10);
		params.setMargins(8, 0, 0, 0);
		ll_point.getChildAt(startPosition).setLayoutParams(params);
		ll_point.getChildAt(startPosition).setEnabled(true);

		tv_desc.setText(descs.get(startPosition));
		// This is remembered so the next selection shrinks this dot back.
		count = startPosition;

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}


	class MyPagerAdapter
			extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// A huge count lets the pager scroll practically without end; real content repeats
			// every imgCount pages.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// With one image every page reuses imgs[0] and path 0. The adapter is only installed
			// when imgCount is above 0.
			if (imgCount <= 1)
				return imgs[0] = getImageView(imgs[0], imgPaths.get(0), 0);
			else
				return imgs[position % MyViewPager.this.imgCount] = getImageView(imgs[position % MyViewPager.this.imgCount], imgPaths.get(position % MyViewPager.this.imgCount), position % MyViewPager.this.imgCount);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// This removes the view cached for that image index, which other page positions share.
			vp.removeView(imgs[position % MyViewPager.this.imgCount]);
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{

		} else if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{

		}

		// Every action is passed unchanged to the default dispatch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置显示的图片与点击事件
	 *
	 * @param imgPaths 图片路径
	 * @param descs    描述
	 * @param listener 点击事件监听
	 * @param isRun    未使用
	 */
	public void setOnImageClickListener(List<String> imgPaths, List<String> descs,
										ImageCycleViewListener listener, boolean isRun)
	{
		// The lists are kept by reference, not copied. descs needs at least imgCount entries,
		// because onPageSelected indexes it by image.
		this.imgPaths = imgPaths;
		this.descs = descs;
		this.imageOnClickListener = listener;
		imgCount = imgPaths.size();

		//设置view可见
		if (imgCount > 0)
		{
			setVisibility(VISIBLE);
			//生成小白点
			imgs = new ImageView[imgCount];
			for (int i = 0; i < imgCount; i++)
			{
				// The last dot created stays in the field v.
				v = new View(getContext());
				v.setBackgroundResource(R.drawable.point_bg);
				params = new LinearLayout.LayoutParams(6, 6);
				params.setMargins(8, 0, 0, 0);
				v.setEnabled(false);
				ll_point.addView(v, params);
			}

			// This view receives the pager's page changes, driving the dots and the description.
			vp.setOnPageChangeListener(this);
			//设置Adapter

			ll_point.getChildAt(count).setEnabled(true);
			tv_desc.setText(descs.get(count));
			adapter = new MyPagerAdapter();
			vp.setAdapter(adapter);
			//设置viewpager默认位置
			int currentPosition = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % imgCount;
			// The start page is a multiple of imgCount so it maps to image 0. With 3 images,
			// 1073741823 % 3 = 0, so the start is 1073741823; with 4 images it is 1073741823 − 3 =
			// 1073741820.
			vp.setCurrentItem(currentPosition);
		} else
		{
			//隐藏自己
			setVisibility(INVISIBLE);
		}
	}

	private View v;

	/**
	 * 销毁，释放引用
	 */
	public void destory()
	{
		try
		{
			view = null;
			v = null;
			vp = null;
			tv = null;
			tv_desc = null;
			ll = null;
			ll_point = null;
			adapter = null;
			if (descs != null)
			{
				// This empties the caller's own list passed to setOnImageClickListener, because it
				// was stored by reference.
				descs.clear();
				descs = null;
			}
			if (imgPaths != null)
			{
				imgPaths.clear();
				imgPaths = null;
			}
			imgs = null;
			params = null;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * 图片点击事件回调接口
	 *
	 */
	public interface ImageCycleViewListener
	{
		void onImageClick(int position, View imageView);
	}

	/**
	 * Exposes the inner ViewPager; it returns null after destory.
	 */
	public ViewPager getVp()
	{
		return vp;
	}
}
