/*
 * Keeps one instance of each business service in a static registry keyed by class name, and runs a
 * one-time background check over them. The first getInstance call builds the manager, whose
 * constructor registers six services in a fixed order, and getService looks them up by the
 * requested class's name. The map is static and filled only by that constructor, so getService
 * returns null for every class until getInstance has run once. checkService starts a thread that
 * walks the services in registration order, calling checkConfigUpdate then waitForUpdate on each.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ServiceManager {

    public static ServiceManager serviceManager;
    /**
     * LinkedHashMap keeps insertion order, so the check loop visits services in exactly the order
     * init registers them.
     */
    private static Map<String,BaseService> serviceMap = new LinkedHashMap<>();
    public synchronized static ServiceManager getInstance() {
        if (serviceManager == null) {
            serviceManager = new ServiceManager();
        }
        return serviceManager;
    }
    private ServiceManager() {
        init();
    }
    /**
     * Unchecked cast; returns null when the class was never registered or its construction failed.
     */
    public static <T extends BaseService> T getService(Class<T> serviceClazz){
        return (T) serviceMap.get(serviceClazz.getName());
    }

    private void init(){
        registerService(RedPacketService.class);
        registerService(GameDataService.class);
        registerService(TimeService.class);
        registerService(WithdrawServiceV3.class);
        registerService(InitConfigService.class);
        registerService(BonusService.class);
    }

    private <T extends BaseService> void registerService(Class<T> serviceClazz){
        try {
            // newInstance needs an accessible no-argument constructor; if it throws, the exception
            // is swallowed and that service is simply absent from the map.
            T t = serviceClazz.newInstance();
            serviceMap.put(serviceClazz.getName(),t);
        }catch (Exception e){

        }
    }
    /**
     * Set once per process; every later checkService call starts a thread that returns at once.
     */
    private static volatile boolean hasCheck = false;
    public void checkService(){
        new Thread(){
            @Override
            public void run() {
                try {
                    // Test and set under the class lock, so two threads started close together
                    // cannot both run the loop.
                    synchronized (ServiceManager.class) {
                        if(hasCheck)
                            return;
                        hasCheck = true;
                    }
                    Set<Map.Entry<String,BaseService>> entries =   serviceMap.entrySet();
                    for (Map.Entry<String,BaseService> serviceEntry:entries){
                        BaseService service = serviceEntry.getValue();
                        service.checkConfigUpdate();
                        // Each service's waitForUpdate runs before the next service's
                        // checkConfigUpdate, so any time spent here delays all services after it.
                        service.waitForUpdate();
                    }
                }catch (Exception e){
                    // An exception from one service ends the loop, so later services go unchecked
                    // while hasCheck stays true.
                    XSSDKDebug.onError("ERROR_ServiceManager_checkService",e);
                }

            }
        }.start();

    }
}
