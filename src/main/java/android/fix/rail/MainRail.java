/*
 * Builds and drives a floating overlay window holding a navigation rail whose tabs come from a Lua
 * table: each entry's title and icon become a menu item, and its view userdata fills the content
 * area when that tab is selected. init must run before show, which adds the window on first use
 * and afterwards only makes it visible again. hide swaps the window for a MinimizeView, and close
 * removes it. Progress and loading setters post to the UI thread, while run queues Lua bodies on a
 * single-thread executor that close shuts down.
 */
package android.fix.rail;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.ext.MainService;
import android.ext.ThreadManager;
import android.ext.Tools;
import android.ext.WindowTypes;
import android.fix.LayoutInflaters;
import android.fix.R;
import android.fix.floating.FloatingManager;
import android.fix.floating.view.MinimizeView;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.VibrationEffect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.loadingindicator.LoadingIndicator;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class MainRail implements View.OnClickListener, View.OnTouchListener  {

	/**
	 * Lua-callable wrapper: argument 1 must be userdata or checkuserdata raises a LuaError;
	 * userdata that is not a View is ignored, and nil is returned either way.
	 */
	public class addHeaderView extends VarArgFunction {
		@Override
        public Varargs invoke(final Varargs args) {
            final Object view = args.checkuserdata(1);
			if(view instanceof View) addHeaderView((View)view);
            return NIL;
        }
	}
	
	
	NavigationRailView navigationRailView;
	LoadingIndicator loadingIndicator;
	Menu menu;
	MaterialCardView cardView;
	LinearProgressIndicator linearProgressIndicator;
	/**
	 * Window layout shared by showWindow, screen, the configuration receiver and the drag code; it
	 * stays null until showWindow first runs.
	 */
	private WindowManager.LayoutParams mParams;
	public Context mContext;
	public boolean isShow;
	protected float mX;
	protected float mY;
	boolean isResize;
	private float originResizeLength;
	private int originWidth;
	private int originHeight;
	private int resizeMode;
	private boolean resizeAble;
	/**
	 * Raw screen coordinates of the move-icon touch-down, the base that updateViewPosition offsets
	 * from.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Window position at that touch-down, so the window moves relative to where it started.
	 */
	private float viewOriginX;
	private float viewOriginY;
	private android.os.Vibrator vibrator;
	public MinimizeView mMinimizeView;
	private FloatingManager mWindowManager = FloatingManager.getInstance(Tools.getContext());
	public boolean isAdded = false;
	private View view;
	private LinearLayout viewPager = null;
	/**
	 * Item id of the tab to select; ids equal the 1-based Lua table indexes assigned in loadView.
	 */
	private int mSelectedPosition = 1;
    /**
     * Runs bodies from run one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
	private int visibilityMode;
	private boolean isDragging = false;
    /**
     * Finger y inside the drag handle at touch-down, the base for the pull distance.
     */
    private float initialY;
	public LuaTable content;
	Globals globals;
	/**
	 * Set only while the window is added; close unregisters it and clears it.
	 */
	private BroadcastReceiver screenReceiver;

	public MainRail(LuaTable content,int mSelectedPosition,int visibilityMode,Globals globals){
		this.content = content;
		this.mSelectedPosition = mSelectedPosition;
		this.visibilityMode = visibilityMode;
		this.globals = globals;
		// Lua code sees isLoading as false until the loading indicator is tapped.
		globals.set("isLoading", LuaValue.FALSE);
	}
	
	public void init(){
		// Must run before show, hide or any setter, since every view field and mContext is
		// assigned here.
		View view = LayoutInflaters.inflateStatic(R.layout.main_rail,null);
		mContext = view.getContext();
		cardView = view.findViewById(R.id.card_view);
		cardView.setOnClickListener(this);
		vibrator = (android.os.Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		viewPager = view.findViewById(R.id.view_pager);
		navigationRailView = view.findViewById(R.id.navigation_rail);
		navigationRailView.setLabelVisibilityMode(visibilityMode);
		loadingIndicator = view.findViewById(R.id.loading_indicator);
		// Tapping the visible indicator reports to Lua through isLoading and hides it; loading and
		// loadHide set the flag back to false.
		loadingIndicator.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View indicator) {
					globals.set("isLoading", LuaValue.TRUE);
					indicator.setVisibility(View.GONE);
				}


			});

		menu = navigationRailView.getMenu();
		loadView(menu,content);
		
		// Marks the tab before the listener exists, so this does not trigger a second
		// setContainer; loadView already filled the content.
		navigationRailView.setSelectedItemId(mSelectedPosition);
		navigationRailView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener(){

				

				@Override
				public boolean onNavigationItemSelected(MenuItem item) {
					// The item id is the Lua table index, so this shows content[itemId].view.
					int itemId = item.getItemId();
					setSelectedItem(itemId);
					return true;
				}
			});
		AppCompatImageView icon = view.findViewById(R.id.move_icon);
		icon.setOnClickListener(this);
		icon.setOnTouchListener(this);
		AppCompatImageView imageView = view.findViewById(R.id.drag_handle);
		imageView.setOnTouchListener(this);

		linearProgressIndicator = view.findViewById(R.id.linear_progress_indicator);
		linearProgressIndicator.hide();

		this.view = view;
	}
	
	public void setSelectedItem(int id){
        try{
            // content[id] must be a table whose view field is userdata; a LuaError from a missing
            // entry is shown as an alert with its message instead of being thrown.
            setContainer((View)content.get(id).checktable().get("view").checkuserdata());
        }catch(LuaError e){
            Tools.alertBigText("选项卡错误"+e.getMessage(),1);
        }
    }
	
	
	public MainRail addHeaderView(View v){
        navigationRailView.addHeaderView(v);
        return this;
    }
	
	/**
	 * Returns null, adding nothing, when called before init has created the rail.
	 */
	public MainRail addHeaderView(int res){
		if(navigationRailView != null){
			navigationRailView.addHeaderView(LayoutInflater.from(navigationRailView.getContext()).inflate(res,navigationRailView,false));
			return this;
		}
		return null;
	}
	
	public void setContainer(View targetView){
		// A View may have only one parent and addView throws otherwise, so the target's old parent
		// is emptied first; this clears every child of that parent, not only the target.
		viewPager.removeAllViews();
		ViewGroup parentView = (ViewGroup) targetView.getParent();
		if (parentView != null) {
			parentView.removeAllViews();
		}
		viewPager.addView(targetView);
	}
	
	public Menu getMenu(){
        return menu;
    }
    
    public NavigationRailView getRailView(){
        return navigationRailView;
    }
    
    public LinearProgressIndicator getIndicator(){
        return linearProgressIndicator;
    }
	
	

	public void loadView(final Menu menu,final LuaTable content){
		try{
			// Unless content is a table with an integer length, a LuaError is raised and shown as
			// an alert.
			int len = content.checktable().len().checkint();
			int i=0;
			// i is incremented before use, so a table of length 3 yields item ids 1, 2 and 3; a
			// missing title aborts the loop, keeping items already added and skipping the initial
			// selection.
			while(i < len){
                i++;
                LuaValue item = content.get(i).checktable();
				String text = item.get("title").checkjstring();
				// A nil icon falls back to the default rail icon.
				int icon = item.get("icon").optint(R.drawable.rail_default_icon);
                menu.add(0,i,0,text).setIcon(icon);
			}
			setSelectedItem(mSelectedPosition);
		}catch(LuaError e){
			Tools.alertBigText("选项卡错误",e,1);
		}
	}
	
	public MainRail setIndeterminate(final boolean indeterminate){
		// Handed to the UI thread so these setters can be called from the executor that runs Lua
		// bodies (a View's own post from another thread can be lost while its window attaches).
		ThreadManager.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					linearProgressIndicator.setIndeterminate(indeterminate);
				}
			});
		return this;
	}
	
	public MainRail setIndVisible(final boolean v){
		// isShown is read on the calling thread and is also false while any ancestor, such as the
		// hidden rail, is not visible; a request that already matches is skipped without posting.
		if(v == linearProgressIndicator.isShown()) return this;
		ThreadManager.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(v) linearProgressIndicator.show();
					else linearProgressIndicator.hide();
				}
			});
		return this;
	}
	
	public MainRail setProgressShow (){
        ThreadManager.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    linearProgressIndicator.show();
                }
            });
        return this;
	}
    
    public MainRail setProgressHide(){
        ThreadManager.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    linearProgressIndicator.hide();
                }
            });
        return this;
	}
    
    public MainRail setProgress(int progress){
        ThreadManager.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    linearProgressIndicator.setProgress(progress);
                }
            });
        return this;
    }
	
	public void show() {
		// The window work runs on the UI thread, also when a script calls this.
		ThreadManager.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showWindow();
				}
			});
	}

	private void showWindow() {
		// An added window, hidden or shown, is only made visible again. The window and the
		// configuration receiver are created only on the other path.
		if (isAdded) {
			view.setVisibility(View.VISIBLE);
			isShow = true;
			// Hides the minimized view that hideWindow put up.
			if(mMinimizeView != null) mMinimizeView.hide();
			return;
		}
        mParams = new WindowManager.LayoutParams();
        mParams.format = PixelFormat.RGBA_8888;
        mParams.type  = WindowTypes.getOverlayType();
		// The window takes touches only within its bounds, passes outside touches to windows
		// behind, may extend past the screen edges, and is told of taps outside it.
		mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Sizes the window for the current orientation before it is added; x and y keep their
		// defaults until a drag or a configuration change.
		screen(mContext);
        mWindowManager.addView(view, mParams); 
		isAdded = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		screenReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, Intent intent) {
					String action = intent.getAction();
					if(action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
						// Resizes for the new orientation, then recenters using the current
						// display metrics.
						screen(context);

						// 获取屏幕尺寸
						DisplayMetrics dm = new DisplayMetrics(); 
						WindowManager windowManager = (WindowManager) Tools.getContext().getSystemService(Context.WINDOW_SERVICE); 
						Display display = windowManager.getDefaultDisplay();
						display.getMetrics(dm); 
						// 计算居中位置
						mParams.x = (dm.widthPixels - mParams.width) / 2;
						mParams.y = (dm.heightPixels - mParams.height) / 2;
						// 更新布局
						ThreadManager.runOnUiThread(new Runnable(){

								@Override
								public void run()
								{
									mWindowManager.updateViewLayout(view, mParams);
								}
							});

					}
				}
			};
		// 注册监听配置变化的广播
		mContext.registerReceiver(screenReceiver, intentFilter);
	}
	
	public void close() {
		// Script threads and the executor are stopped first; shutdown lets bodies already
		// submitted finish but makes run ignore new ones.
		MainService.instance.clearThread();
		executor.shutdown();
		MainService.instance.startHotkeyDetection();
		ThreadManager.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mWindowManager.removeView(view);
					// The closed window gets no more configuration changes.
					if (screenReceiver != null) mContext.unregisterReceiver(screenReceiver);
					screenReceiver = null;
				}
			});
	}
	
	public void hide() {
		ThreadManager.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					hideWindow();
				}
			});
	}

	private void hideWindow() {
		// The MinimizeView is created on the first hide and reused; showWindow hides it again.
		if(mMinimizeView == null){
            mMinimizeView = new MinimizeView(mContext);
            mMinimizeView.setFloatingView(this);
        }
        mMinimizeView.show();
		isShow = false;
        view.setVisibility(View.GONE);
	}
	
	public void loading(){
        // Visibility is read on the calling thread; an indicator already visible is left alone and
        // the flag is not reset.
        if(loadingIndicator.getVisibility() == View.VISIBLE) return;
        ThreadManager.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					loadingIndicator.setVisibility(View.VISIBLE);
					globals.set("isLoading",LuaValue.FALSE);
				}
			});
    }
    
    public void loadHide(){
        ThreadManager.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					loadingIndicator.setVisibility(View.GONE);
					globals.set("isLoading",LuaValue.FALSE);
				}
			});
		}
	
	/**
	 * Consulted by the move-icon branch of onTouch; as written, dragging is enabled for every id.
	 */
	public boolean enableDrag(int viewId){
		return true;
	}
		
	private void screen(Context context){
		// Only portrait and landscape set a size; any other orientation keeps the width and height
		// mParams already held.
		int orientation = context.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            mParams.width = Tools.dp2px(360);
            mParams.height = Tools.dp2px(230);
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            mParams.width = Tools.dp2px(430);
            mParams.height =Tools.dp2px(270);
        }
	}
	
	/**
	 * Returning true here would make onTouch skip the move-icon drag entirely.
	 */
	public boolean onViewTouch(View v,MotionEvent event) {
		return false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		

		switch(v.getId()){
			case R.id.drag_handle:
			// Touch-down starts a pull with a short vibration; y is relative to the handle, not
			// the screen.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				initialY = event.getY();
                isDragging = true;
				vibrate();
				return true;
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(!isDragging) return true;
                // Upward movement is positive and halved; e.g. if dp2px(30) is 90, a 180-pixel
                // pull gives dragOffset 90 and progress 0, hiding the window, while pulling down
                // keeps progress above 1.
                float dragOffset = initialY - event.getY();
                float dragOffsetFactor = 0.5f; // adjust this to change the drag speed
                dragOffset *= dragOffsetFactor;
                float progress = 1 - Math.min(1, dragOffset / Tools.dp2px(30));
                // A zero-duration animator moves the handle to -dragOffset at once through
                // RailAnimationUpdater mode 0.
                ValueAnimator animator = ValueAnimator.ofFloat(v.getTranslationY(), -dragOffset);
                animator.setDuration(0);
                animator.addUpdateListener(new RailAnimationUpdater(v,0));
                animator.start();
                
                // isDragging is cleared so later moves of the same gesture are ignored until the
                // next touch-down.
                if(progress <= 0){
                    vibrate();
                    hide();
                    isDragging = false;

                    // animate the view's translationY back to 0
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "translationY", 0f);
                    animator1.start();
                }
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Release springs the handle back; returning false lets the view's own handling
				// see the release.
				ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", 0f);
                animator.start();
				return false;
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				isDragging = false;
				return true;
			}else{
				return false;
			}
			// Reached after a move, which consumes the event.
			return true;
			case R.id.move_icon:
			if(onViewTouch(view,event)){
				return true;
			}
			if (enableDrag(view.getId())) {
				// Raw screen coordinates are used because the window itself moves, which would
				// shift view-relative ones.
				mX = event.getRawX();
				mY = event.getRawY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mDownX = mX;
						mDownY = mY;
						viewOriginX = mParams.x;
						viewOriginY = mParams.y;
						// Returning false still keeps the gesture coming, since the icon has a
						// click listener and so consumes the down in its own onTouchEvent.
						return false;
					case MotionEvent.ACTION_UP:
						v.setScaleX(1f);
						v.setScaleY(1f);
						cardView.setHovered(false);
						// Movement under 20 pixels on both axes counts as a tap, e.g. down at
						// (100,100) and up at (115,110).
						if (isClick(mDownX,mDownY,mX,mY)) {
							handleClickEvent(v);
							return true;
						} else {
							updateViewPosition();
							mDownX = 0f;
							return false;
						}
					case MotionEvent.ACTION_MOVE:
						// Enlarged icon and hovered card give drag feedback; the release resets
						// both.
						v.setScaleX(1.6f);
						v.setScaleY(1.6f);
						cardView.setHovered(true);
						updateViewPosition();
						return true;
				}
			}
			// Other actions on the move icon, such as cancel, fall through to return true.
			break;
			default:
			return false;
        }
        return true;
    }
	

	private void vibrate()
	{
		if (vibrator != null) {
			if (vibrator.hasVibrator()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Platforms before API 26 get no vibration; the 30 ms pulse uses the default
					// strength.
					vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
				}
			}
		}
	}
	
	
	public void updateViewPosition() {
		// E.g. origin x 50, down at raw x 200 and now at 260 gives x = 50 + 260 - 200 = 110.
		mParams.x = (int) (viewOriginX + mX - mDownX);
		mParams.y = (int) (viewOriginY + mY - mDownY);
		// 更新悬浮窗位置
		mWindowManager.updateViewLayout(view, mParams);
    }
    
    /**
     * Public entry used by RailAnimationUpdater mode 0.
     */
    public static void animateTranslationY(View view, ValueAnimator animator) {
        applyAnimatedTranslationY(view, animator);
    }
    
    /**
     * Calls body synchronously on the caller's thread, unlike run, which queues it.
     */
    public static void runFunction(LuaFunction body) {
        callFunction(body);
    }
    
    private static void applyAnimatedTranslationY(View view, ValueAnimator animator) {
        // The animator must produce Float values, as ValueAnimator.ofFloat does, or the cast
        // fails.
        float translationY = (float) animator.getAnimatedValue();
        view.setTranslationY(translationY);
    }
	
	private void handleClickEvent(View view){
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        Menu menu = popup.getMenu();
        // The popup's one item closes the whole floating window.
        menu.add(0,1,0,"关闭悬浮窗").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                close();
                return true;
            }
        });
        popup.show();
    }

	@Override
	public void onClick(View v) {
	}

	private boolean isClick(float mDownX, float mDownY, float mX, float mY) {
		return Math.abs(mDownX - mX) < 20 && Math.abs(mDownY - mY) < 20;
	}
	
	public void run(LuaFunction body){
        // Once close has shut the executor down, bodies are dropped without notice.
        if(!executor.isShutdown()) executor.submit(new DispatchRunnable(2,body));
    }
	
	private static void callFunction(final LuaFunction body){
        body.call();
    }
}
