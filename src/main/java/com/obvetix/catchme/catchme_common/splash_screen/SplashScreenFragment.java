package com.obvetix.catchme.catchme_common.splash_screen;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brimemex.utility.utils.graphics.ResourceManager;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.test_utils.IdlingResources;
import com.obvetix.catchme.catchme_common.ApplicationClass;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.user_account.login.pin.PinAccessFragment;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@RequiresPresenter(presenter = SplashScreenPresenter.class, viewId = "")
public class SplashScreenFragment extends MVPFragment<SplashScreenPresenter> {

    private ImageView imgSplaceScreen;

    private Bitmap bitmap;
    private CompositeDisposable disposables;

    private String mParam1;
    private String mParam2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    public SplashScreenFragment() {
        // Required empty public constructor
    }

    /**
     * this static method create instance of the class
     * @return instance of class.
     */
    public static SplashScreenFragment newInstance() {
        SplashScreenFragment fragment = new SplashScreenFragment();
        // The empty bundle makes getArguments non-null even though no arguments are read.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * this method invoked when the fragment is created.
     * it registers the idling resource and checks for arguments.
     * @param savedInstanceState this is the bundle of data that holds setting of the saved in this function(onCreate method).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This raises the test idling count until the view exists. onViewCreated lowers it again,
        // so both calls must stay paired or tests will wait for ever.
        IdlingResources.increment();
        if (getArguments() != null) {
        }
    }

    /**
     * this method invoked when the fragment is going to show to the user.
     * return view for displaying to the user.
     * @param inflater this inflater can inflate any view to our activity in our package.
     * @param container this is the parent view that activity is in it.
     * @param savedInstanceState this is the bundle of data that holds setting of the saved in this function(this.onViewCreate).
     * @return View returns the view that has been created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splace_screen, container, false);
        return super.onCreateView(view);
    }

    /**
     * this method invoked when the view has created for the fragment.
     * it releases the idling resource.
     * @param view this is the view for the fragment which was returned from this.onCreateView
     * @param savedInstanceState this is the bundle of data that holds settings of the saved instance of activity.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IdlingResources.decrement();
    }

    /**
     * this method references the views of the layout for access to them.
     * @param view the root view of the fragment
     */
    @Override
    public void init(View view) {
        imgSplaceScreen = (ImageView) view.findViewById(R.id.imgSplashScreem);
    }

    /**
     * loads the splash screen image from the assets.
     */
    @Override
    public void initializeData() {
        try {
            String splashScreenImagePath = ConstantsPaths.getSplaceImagePath(getContext());
            // If the asset cannot be opened, the exception is only printed and bitmap stays null,
            // so setDrawConfig has to cope with a null bitmap.
            try (InputStream in = getResources().getAssets().open(splashScreenImagePath)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * this method binds the image to the view, starts the slide-in animation and shows the
     * pin access when the app has not been started yet.
     */
    @Override
    public void setDrawConfig() {
        try {
            // bitmap may be null here when loading failed. Catching IllegalStateException lets the
            // animation and the pin check below still run.
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            ResourceManager.setDrawable(imgSplaceScreen, drawable);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Animation bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_bottom_to_top);
        imgSplaceScreen.startAnimation(bottomUp);
        Application splaceScreenApp = getActivity().getApplication();
        // appStart is read from the application object, so the cast fails if the activity's
        // application is not an ApplicationClass.
        boolean novusFirstStart = ((ApplicationClass) splaceScreenApp).appStart;
        // The pin access is shown only when appStart is false, and it is shown at once, before the
        // two second timer ends.
        if (novusFirstStart == false) {
            PinAccessFragment.show((AppCompatActivity)getActivity(), false);
        }
    }

    /**
     * starts a two second timer after which the slide-out animation runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A new container is made on every start, so each return to the foreground restarts the
        // full two second wait.
        disposables = new CompositeDisposable();
        // Completable.timer emits on a background scheduler, so observeOn moves the callback to
        // the main thread before setupAnimation touches the image view.
        Disposable d = Completable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> setupAnimation(),Throwable::printStackTrace);
        disposables.add(d);
    }

    /**
     * cancels the pending timer when the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Clearing disposes the pending timer, so the slide-out and the removal never run while
        // the fragment is stopped.
        disposables.clear();
    }

    /**
     * this method runs the slide-out animation of the image and removes this fragment
     * when the animation has ended.
     */
    private void setupAnimation() {
        Animation topDow = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_top_to_bottom);
        topDow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment removes itself only after the slide-out has finished, so the image
                // stays visible for the whole animation.
                getFragmentManager().beginTransaction().remove(SplashScreenFragment.this).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        imgSplaceScreen.startAnimation(topDow);
    }

    /**
     * this method is intentionally empty.
     */
    @Override
    public void setInitConfig() {

    }

    /**
     * this method is intentionally empty.
     */
    @Override
    public void setEvents() {

    }
}
