// Stand-in for the Unity LevelPlay interstitial (an ad service, not rebuilt).
package com.unity3d.mediation.interstitial

import com.unity3d.mediation.LevelPlayFullScreenAd
import com.unity3d.mediation.LevelPlayFullScreenAdListener

class LevelPlayInterstitialAd(adUnitId: String) : LevelPlayFullScreenAd<LevelPlayInterstitialAdListener>(adUnitId)

interface LevelPlayInterstitialAdListener : LevelPlayFullScreenAdListener
