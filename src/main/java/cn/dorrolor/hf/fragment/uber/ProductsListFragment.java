/*
 * Shows the ride products available for the chosen trip, one ViewPager page per product, with prev
 * and next arrows and a button that requests a ride. Once the stub inflates, the views are bound,
 * one device model gets a button margin tweak, and initView reads product and price JSON from
 * preferences. Missing or incomplete data shows an error view with a retry action (processing view
 * plus queryProductsAgain) and a cancel action. Otherwise one page is built per product, each with
 * its price matched by product id. currentIndex is shared by the page listener, the arrow clicks,
 * refreshArrows and the ride button, and always names the page in view.
 */
package cn.dorrolor.hf.fragment.uber;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.riders.uber.dto.UberProductResultDTO;
import cn.dorrolor.riders.uber.endpoints.models.prices.Price;
import cn.dorrolor.riders.uber.endpoints.models.products.Product;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for this fragment's debug output.
     */
    public final String TAG = "FoxClock-ProductsListFragment";

    private UberActivity uberActivity;

    private Picasso picasso;

    /**
     * Filled in initView parallel to products, so view i belongs to products.get(i).
     */
    private List<View> productViews;
    /**
     * Starts at 0 and is updated both by swipes (onPageSelected) and by the arrow buttons.
     */
    private int currentIndex;
    /**
     * Null until initView succeeds; the ride button and arrows index into it and into
     * productViews.
     */
    private List<Product> products;

    private ViewPager pagerProducts;
    private Button btnStartARide;
    private ImageButton ibPrev;
    private ImageButton ibNext;

    /**
     * Pixel size of the uber_location_margin dimension, read once the stub has inflated.
     */
    private int locationMargin;
    private SharedPreferenceUtils sharedPreferenceUtils;

    public ProductsListFragment() {
        currentIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real views exist only once onLayoutInflated fires; until then every view field is
        // null.
        WatchViewStub root = (WatchViewStub) inflater.inflate(R.layout.fragment_uber_product_list, container, false);
        root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                pagerProducts = (ViewPager) stub.findViewById(R.id.uber_pager);
                btnStartARide = (Button) stub.findViewById(R.id.uber_start_a_ride);
                ibPrev = (ImageButton) stub.findViewById(R.id.uber_product_prev);
                ibNext = (ImageButton) stub.findViewById(R.id.uber_product_next);
                ibPrev.setOnClickListener(ProductsListFragment.this);
                ibNext.setOnClickListener(ProductsListFragment.this);
                btnStartARide.setOnClickListener(ProductsListFragment.this);

                locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);

                // Only this model at a window width of 320 or 360 moves the ride button; both
                // widths apply the same one-unit bottom margin.
                if (Build.MODEL.equals("Moto 360")) {
                    int winWidth = PhoneUtils.getWindowWidth(uberActivity);
                    if (winWidth == 320) {
                        ((RelativeLayout.LayoutParams) btnStartARide.getLayoutParams()).bottomMargin = locationMargin;
                    } else if (winWidth == 360) {
                        ((RelativeLayout.LayoutParams) btnStartARide.getLayoutParams()).bottomMargin = locationMargin;
                    }
                }

                // Preferences are fetched here rather than in onAttach, so initView has to stay
                // after this line.
                sharedPreferenceUtils = SharedPreferenceUtils.getInstances(uberActivity);
                initView();
            }
        });
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        uberActivity = (UberActivity) activity;
        // Bound to the host activity; createProductView uses it to load product images.
        picasso = Picasso.with(uberActivity);
    }

    /**
     * Rebuilds every product page from stored JSON. An empty value, a null parse, or an empty
     * price or product list all lead to the same retry-or-cancel error view. On success, products
     * is replaced, a new list of pages is built, and a new pager adapter and page listener are
     * attached.
     */
    public void initView() {
        String json = sharedPreferenceUtils.getString("key_uber_products", "");
        FLog.d(TAG, "车型信息：" + json);
        if (StringUtils.isEmpty(json)) {
            uberActivity.showErrorView(R.string.uber_err_no_products, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uberActivity.showProcessingView();
                    uberActivity.queryProductsAgain();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uberActivity.cancelRide();
                }
            });
        } else {
            UberProductResultDTO result = JSON.parseObject(json, UberProductResultDTO.class);
            // Both lists must be non-empty, but prices are reached only through result.find for
            // each product.
            if (result == null || CollectionUtils.isEmpty(result.prices) || CollectionUtils.isEmpty(result.products)) {
                uberActivity.showErrorView(R.string.uber_err_no_products, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uberActivity.showProcessingView();
                        uberActivity.queryProductsAgain();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uberActivity.cancelRide();
                    }
                });
            } else {
                this.products = result.products;
                productViews = new ArrayList<>();
                View view;
                for (Product product : products) {
                    // The price comes from result.find by product id; when it is null,
                    // createProductView leaves out the estimate lines.
                    view = createProductView(product, result.find(product.getProductId()));
                    productViews.add(view);
                }

                // Products is non-empty at this point, so productViews has at least one page.
                if (!CollectionUtils.isEmpty(productViews)) {
                    // a new adapter starts on page 0
                    currentIndex = 0;
                    pagerProducts.setAdapter(new PagerAdapter() {
                        @Override
                        public int getCount() {
                            return productViews.size();
                        }

                        @Override
                        public boolean isViewFromObject(View view, Object object) {
                            // Each page object is its view, so a plain identity check is enough.
                            return view == object;
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            View v = productViews.get(position);
                            // Pages are the prebuilt views, added here and removed in destroyItem
                            // rather than inflated each time.
                            container.addView(v);
                            return v;
                        }

                        @Override
                        public void destroyItem(ViewGroup container, int position, Object object) {
                            container.removeView(productViews.get(position));
                        }

                        @Override
                        public int getItemPosition(Object object) {
                            // POSITION_NONE makes the pager rebuild every page whenever the
                            // adapter reports a data change.
                            return POSITION_NONE;
                        }
                    });
                    pagerProducts.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps currentIndex equal to the visible page, so the ride button and
                            // arrows follow swipes.
                            currentIndex = position;
                            refreshArrows();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                // Sets the first arrow state: with three products at index 0, prev is hidden and
                // next is shown.
                refreshArrows();
            }
        }
    }

    private View createProductView(Product product, Price price) {
        // Inflated with no parent; the pager adapter attaches it when the page is instantiated.
        View root = LayoutInflater.from(activity).inflate(R.layout.item_uber_product, null);
        TextView tvDisplayName = (TextView) root.findViewById(R.id.item_product_display_name);
        // The short description is preferred, and the display name is used only when it is empty.
        if (!StringUtils.isEmpty(product.getShortDescription())) {
            tvDisplayName.setText(product.getShortDescription());
        } else {
            tvDisplayName.setText(product.getDisplayName());
        }

        TextView tvDetail = (TextView) root.findViewById(R.id.item_product_msg);
        StringBuilder sb = new StringBuilder();
        if (price != null) {
            sb.append(getString(R.string.uber_price_estimate, price.getEstimate())).append("\n");
            // The duration is divided by 60 before formatting; an integer duration of 150 shows as
            // 2.
            sb.append(getString(R.string.uber_price_estimate_duration, price.getDuration() / 60)).append("\n");
        }

        if (product.getPriceDetails() != null) {
            sb.append(getString(R.string.uber_price_details_base, product.getPriceDetails().getBase())).append("\n");
            // The last detail line has no trailing newline, so the text does not end with a blank
            // line.
            sb.append(getString(R.string.uber_price_details_unit_price, product.getPriceDetails().getCostPerDistance(), product.getPriceDetails().getCostPerMinute()));
        }
        // When neither price nor price details exist, tvDetail keeps its layout text.
        if (sb.length() > 0) {
            tvDetail.setText(sb.toString());
        }

        ImageView ivDriver = (ImageView) root.findViewById(R.id.item_product_photo);
        // Only an image string containing "/" is loaded. The cut keeps the slash, so "a/b/car.png"
        // becomes "/car.png", looked up under the app's external "/uber/files" directory. A failed
        // load shows the default drawable.
        if (!StringUtils.isEmpty(product.getImage()) && product.getImage().contains("/")) {
            String fileName = product.getImage().substring(product.getImage().lastIndexOf("/"));
            File img = new File(uberActivity.getExternalFilesDir("/uber/files"), fileName);
            picasso.load(img).error(R.drawable.uber_product_default).into(ivDriver);
        }
        return root;
    }

    /**
     * With zero or one page both arrows are hidden. Otherwise prev shows when the index is above
     * 0, and next shows when it is below the last index. For three pages at index 2, prev is
     * visible and next is hidden.
     */
    private void refreshArrows() {
        if (CollectionUtils.isEmpty(productViews) || productViews.size() == 1) {
            ibNext.setVisibility(View.INVISIBLE);
            ibPrev.setVisibility(View.INVISIBLE);
        } else {
            if (currentIndex > 0) {
                ibPrev.setVisibility(View.VISIBLE);
            } else {
                ibPrev.setVisibility(View.INVISIBLE);
            }
            if (currentIndex < productViews.size() - 1) {
                ibNext.setVisibility(View.VISIBLE);
            } else {
                ibNext.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uber_start_a_ride:
                // Empty id and name are sent if currentIndex is outside the product list.
                String productId = "";
                String productName = "";
                if (currentIndex >= 0 && currentIndex < products.size()) {
                    productId = products.get(currentIndex).getProductId();
                    // The name is always the short description, without the display-name fallback
                    // used on the page.
                    productName = products.get(currentIndex).getShortDescription();
                }
                uberActivity.startRideRequest(productId, productName);
                break;

            case R.id.uber_product_prev:
                if (currentIndex > 0) {
                    currentIndex--;
                    // Changing the pager page also fires onPageSelected, which stores the same
                    // index and refreshes the arrows.
                    pagerProducts.setCurrentItem(currentIndex);
                }
                break;

            case R.id.uber_product_next:
                // The upper bound comes from productViews, which matches products in size.
                if (currentIndex < productViews.size() - 1) {
                    currentIndex++;
                    pagerProducts.setCurrentItem(currentIndex);
                }
                break;

            default:
                break;
        }
    }
}
