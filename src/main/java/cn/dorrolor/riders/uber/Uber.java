package cn.dorrolor.riders.uber;

import cn.dorrolor.riders.uber.auth.models.AccessToken;
import cn.dorrolor.riders.uber.auth.service.UberAuthService;
import cn.dorrolor.riders.uber.endpoints.service.UberAPIService;
import cn.dorrolor.riders.uber.sandbox.service.UberSandboxService;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Uber client: the API, sandbox and auth services over Retrofit, with the rider's bearer token.
 */
public class Uber {

    /**
     * Base address of the API and its sandbox (one host, so a sandbox change is seen by the API),
     * and of the OAuth service. Starts and tests point them at the local replacement.
     */
    public static String HOST = UberURLs.SANDBOX_URL;
    public static String OAUTH_HOST = UberURLs.OAUTH_URL;

    private static Uber instance;

    private AccessToken accessToken;
    private final UberAPIService uberAPIService;
    private final UberSandboxService uberSandboxService;
    private final UberAuthService uberAuthService;

    private Uber() {
        RequestInterceptor bearer = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                if (accessToken != null) {
                    request.addHeader("Authorization", "Bearer " + accessToken.getAccessTokenValue());
                }
            }
        };
        RestAdapter api = new RestAdapter.Builder().setEndpoint(new Endpoint() {
            @Override
            public String getUrl() {
                return HOST;
            }

            @Override
            public String getName() {
                return "uber";
            }
        }).setRequestInterceptor(bearer).build();
        uberAPIService = api.create(UberAPIService.class);
        uberSandboxService = api.create(UberSandboxService.class);
        uberAuthService = new RestAdapter.Builder().setEndpoint(new Endpoint() {
            @Override
            public String getUrl() {
                return OAUTH_HOST;
            }

            @Override
            public String getName() {
                return "uber-oauth";
            }
        }).build().create(UberAuthService.class);
    }

    public static synchronized Uber getInstance() {
        if (instance == null) {
            instance = new Uber();
        }
        return instance;
    }

    public UberAPIService getUberAPIService() {
        return uberAPIService;
    }

    public UberSandboxService getUberSandboxService() {
        return uberSandboxService;
    }

    public UberAuthService getUberAuthService() {
        return uberAuthService;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
