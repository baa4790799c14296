/*
 * Registers a location-delegation handler when constructed, so location extra commands sent to
 * this DelegationService are handled.
 */
package com.jalvono.axpert.services;

import com.google.androidbrowserhelper.locationdelegation.LocationDelegationExtraCommandHandler;
import com.google.androidbrowserhelper.trusted.DelegationService;

public class ExtraFeaturesService extends DelegationService {
    public ExtraFeaturesService() {
        registerExtraCommandHandler(new LocationDelegationExtraCommandHandler());
    }
}
