/*
 * A fixed catalog of ad networks and offerwalls that the rest of the demo reads as constants.
 * NETWORKS holds one NetworkSpec per network. Each spec carries an init parameter name and its
 * field, and up to three per-format fields that NetworkSpec.field(format) looks up by format name.
 * OFFERWALL_GROUPS sorts offerwall fields under titled, annotated headings, and OFFERWALLS
 * flattens them into one list. Entries that pass a third string to NetField come pre-filled; the
 * rest expect the user to supply a value, as their notes say.
 */
package com.teldevel.demo

/**
 * Being an object, the catalog is built once, on first access. Its properties initialize top to
 * bottom, so OFFERWALLS must stay below OFFERWALL_GROUPS. If it were moved above, flatMap would
 * run on a property that is not yet set, and initialization would fail.
 */
object NetworkCatalog {
    /**
     * A display group of offerwall fields. The title and note are shown text only, and the order
     * of items is kept when OFFERWALLS flattens the groups.
     */
    data class OfferwallGroup(val title: String, val note: String, val items: List<NetField>)

    /**
     * The first five arguments are positional: key, display, note, initParam and initField; the
     * rest are named. The two entries with no init parameter pass null for both initParam and
     * initField, so the parameter name and its field are present or absent together. Only the
     * third entry sets testMode, and its Game ID field has no preset value. Each entry defines all
     * three formats, so field("interstitial"), field("rewarded") and field("banner") return a
     * non-null field for every network here, while any other format string, such as "native",
     * returns null. The ecpm values, 5.0 through 12.0, are given explicitly on every entry, so the
     * 1.0 default is never used in this list.
     */
    val NETWORKS = listOf(
        NetworkSpec("admob", "AdMob", "Public test ids — works out of the box", null, null,
            interstitial = NetField("admob_inter", "Interstitial unit id", "ca-app-pub-3940256099942544/1033173712"),
            rewarded = NetField("admob_rewarded", "Rewarded unit id", "ca-app-pub-3940256099942544/5224354917"),
            banner = NetField("admob_banner", "Banner unit id", "ca-app-pub-3940256099942544/6300978111"),
            ecpm = 9.0),
        NetworkSpec("pangle", "Pangle", "Public test ids — works out of the box", "app_id",
            NetField("pangle_appid", "App ID", "8025677"),
            interstitial = NetField("pangle_inter", "Interstitial slot id", "980088188"),
            rewarded = NetField("pangle_rewarded", "Rewarded slot id", "980088192"),
            banner = NetField("pangle_banner", "Banner slot id (300x250)", "980088196"),
            ecpm = 8.0),
        NetworkSpec("unity", "Unity Ads", "Paste your Game ID (no public test id); placements are pre-filled, test ads via testMode", "app_id",
            NetField("unity_gameid", "Game ID (Unity dashboard)"), testMode = true,
            interstitial = NetField("unity_inter", "Interstitial placement", "Interstitial_Android"),
            rewarded = NetField("unity_rewarded", "Rewarded placement", "Rewarded_Android"),
            banner = NetField("unity_banner", "Banner placement", "Banner_Android"),
            ecpm = 7.0),
        NetworkSpec("applovin", "AppLovin MAX", "Paste your SDK key + ad unit ids", "sdk_key",
            NetField("applovin_sdkkey", "SDK key"),
            interstitial = NetField("applovin_inter", "Interstitial ad unit"),
            rewarded = NetField("applovin_rewarded", "Rewarded ad unit"),
            banner = NetField("applovin_banner", "Banner ad unit"),
            ecpm = 12.0),
        // public LevelPlay demo key pair
        NetworkSpec("ironsource", "ironSource / LevelPlay", "Public LevelPlay demo keys — works out of the box", "app_key",
            NetField("is_appkey", "App key", "85460dcd"),
            interstitial = NetField("is_inter", "Interstitial ad unit id", "aeyqi3vqlv6o8sh9"),
            rewarded = NetField("is_rewarded", "Rewarded ad unit id", "76yy3nay3ceui2a3"),
            banner = NetField("is_banner", "Banner ad unit id", "thnfvcsog13bhn08"),
            ecpm = 11.0),
        NetworkSpec("meta", "Meta Audience Network", "Paste your placement ids",
            null, null,
            interstitial = NetField("meta_inter", "Interstitial placement id"),
            rewarded = NetField("meta_rewarded", "Rewarded placement id"),
            banner = NetField("meta_banner", "Banner placement id"),
            ecpm = 5.0)
    )

    // Offerwalls grouped by integration type:
    //  - "Play launch" = web survey walls, Play-safe.
    //  - "Sideload / phase 2" = offer/CPA walls + heavy SDK nets.
    //  - "Samples / custom" = demo pages and a field for your own URL.
    //
    // Each item is a field key + a label with the URL template ({user_id} is the
    // substitution token for the user id).
    val OFFERWALL_GROUPS = listOf(
        OfferwallGroup(
            title = "Play launch · Play-safe (start here)",
            note = "Survey walls — Play-policy clean, URL+S2S, fast approval. Reward in-app currency only; keep the offerwall a secondary feature.",
            items = listOf(
                NetField("ow_bitlabs", "BitLabs survey wall — https://web.bitlabs.ai/?token=YOUR_TOKEN&uid={user_id}"),
                NetField("ow_cpx", "CPX Research surveys — https://offers.cpx-research.com/index.php?app_id=YOUR_APP_ID&ext_user_id={user_id}")
            )
        ),
        OfferwallGroup(
            title = "Sideload / phase 2",
            note = "Offer/CPA walls + heavy SDK nets, global-priority order. Add when sideloading; on Play, filter disallowed offers (gambling / alt-app-stores / adult) first.",
            items = listOf(
                NetField("ow_fyber", "Digital Turbine (Fyber) Offer Wall — your hosted offer wall URL (append your user id, e.g. &pub0={user_id})"),
                NetField("ow_tapjoy", "Tapjoy Offer Wall — your hosted offerwall URL (SDK recommended for best fill; append {user_id})"),
                NetField("ow_offertoro", "OfferToro offer wall — https://www.offertoro.com/ifr/show/YOUR_PUB_ID/{user_id}/YOUR_SECRET"),
                NetField("ow_ayet", "ayetStudios offer wall — https://www.ayetstudios.com/offers/web_offerwall/YOUR_ADSLOT_ID?external_identifier={user_id}"),
                NetField("ow_adgem", "AdGem offer wall — https://api.adgem.com/v1/wall?appid=YOUR_APP_ID&playerid={user_id}"),
                NetField("ow_adgate", "AdGate Media offer wall — https://wall.adgaterewards.com/YOUR_WALL_CODE/{user_id}"),
                NetField("ow_adscend", "Adscend Media offer wall — your hosted wall URL (append &subid1={user_id})")
            )
        ),
        OfferwallGroup(
            title = "Samples / custom",
            note = "Working demo pages (no account) for QA + your own URL.",
            items = listOf(
                NetField("ow_rewards", "Rewards Center (sample)", "https://offerwall-samples.example/sample-offerwall.html"),
                NetField("ow_survey", "Survey Wall (sample)", "https://offerwall-samples.example/sample-offerwall-2.html"),
                NetField("ow_custom", "Your offerwall URL")
            )
        )
    )

    // All offerwall fields as one flat list, in group order.
    val OFFERWALLS = OFFERWALL_GROUPS.flatMap { it.items }
}
