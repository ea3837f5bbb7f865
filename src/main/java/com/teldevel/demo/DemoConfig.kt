package com.teldevel.demo

import android.content.Context
import android.content.SharedPreferences
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.NetworkInitConfig
import com.teldevel.core.config.PlacementConfig
import com.teldevel.core.config.WaterfallEntry

/**
 * 광고 ID 는 앱 안에서 입력받아 SharedPreferences 에 저장한다.
 * 저장된 값으로 [AdConfig] 를 만든다. 저장값도 테스트 기본값도 없으면 해당 네트워크/포맷 비활성.
 */
object DemoConfig {
    private const val PREFS = "teldevel_demo_keys"
    private const val USER_ID = "demo-user-123"

    // 포맷 (오퍼월은 별도 플레이스먼트로 만든다)
    val FORMATS = listOf("interstitial", "rewarded", "banner")

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getRaw(ctx: Context, key: String): String = prefs(ctx).getString(key, "") ?: ""
    fun save(ctx: Context, key: String, value: String) {
        // Trimming stops pasted whitespace from becoming part of an ID. An all-blank value is
        // stored as "", which resolve treats as unset.
        prefs(ctx).edit().putString(key, value.trim()).apply()
    }

    /** 실제 적용값: 사용자 저장값 우선, 없으면 테스트 ID (있는 경우만). 둘 다 없으면 빈 값. */
    fun resolve(ctx: Context, f: NetField?): String {
        if (f == null) return ""
        val raw = getRaw(ctx, f.key)
        // A blank saved value falls back to testDefault. If testDefault is null, the result is ""
        // and the field counts as missing.
        return raw.ifBlank { f.testDefault ?: "" }
    }

    /**
     * A network with no initField needs no init key.
     */
    fun initSatisfied(ctx: Context, net: NetworkSpec): Boolean =
        net.initField == null || resolve(ctx, net.initField).isNotBlank()

    /** 해당 네트워크 + 포맷이 키가 갖춰져 실제로 돌릴 수 있는지 (init 만족 + 그 포맷 광고ID). */
    fun canServe(ctx: Context, net: NetworkSpec, format: String): Boolean =
        initSatisfied(ctx, net) && resolve(ctx, net.field(format)).isNotBlank()

    /** 해당 네트워크가 데모에서 쓰일 수 있는지 (특수 init 만족 + 포맷 중 하나 이상 ID 충족). */
    fun isActive(ctx: Context, net: NetworkSpec): Boolean =
        initSatisfied(ctx, net) && FORMATS.any { resolve(ctx, net.field(it)).isNotBlank() }

    /** 오퍼월 URL — 사용자 ID 치환. */
    fun offerwallUrl(ctx: Context, of: NetField): String {
        val tpl = resolve(ctx, of)
        // Every occurrence of {user_id} is replaced. A template without it passes through
        // unchanged.
        return tpl.replace("{user_id}", USER_ID)
    }

    /** 저장된 키로부터 [AdConfig] 를 생성. */
    fun build(ctx: Context): AdConfig {
        val networks = mutableListOf<NetworkInitConfig>()
        val placements = mutableListOf<PlacementConfig>()

        // 1) 네트워크 init + 네트워크×포맷 `test_*` 핀
        for (net in NetworkCatalog.NETWORKS.filter { isActive(ctx, it) }) {
            // Only isActive networks reach here, so initSatisfied already holds and a present
            // initField resolves to a non-blank value.
            val params = if (net.initParam != null && net.initField != null) {
                mapOf(net.initParam to resolve(ctx, net.initField))
            } else emptyMap()
            networks.add(NetworkInitConfig(net.key, params, testMode = net.testMode))
            // This makes one single-rung placement per servable format. For example, key "x" with
            // "rewarded" gives "test_x_rewarded".
            for (format in FORMATS.filter { canServe(ctx, net, it) }) {
                placements.add(
                    PlacementConfig(
                        name = "test_${net.key}_$format",
                        format = format,
                        entries = listOf(rung(ctx, net, format)),
                    )
                )
            }
        }

        // 2) 일반 `main_*` 플레이스먼츠 — 포맷 사다리 (eCPM 내림차순)
        for (format in FORMATS) {
            // Highest eCPM comes first, for example 5.0 before 3.0. The sort is stable, so ties
            // keep catalog order.
            val entries = NetworkCatalog.NETWORKS
                .filter { canServe(ctx, it, format) }
                .sortedByDescending { it.ecpm }
                .map { rung(ctx, it, format) }
            // A format that no network can serve gets no main placement.
            if (entries.isNotEmpty()) {
                placements.add(
                    PlacementConfig(
                        name = "main_$format",
                        format = format,
                        entries = entries,
                    )
                )
            }
        }

        // 3) 오퍼월 — `offerwall` init + URL 이 있는 항목마다 `ow_*` type=offerwall placement.
        networks.add(
            NetworkInitConfig(
                "offerwall",
                mapOf("user_id" to USER_ID),
            )
        )
        // The offerwall init above is added even when no URL resolves and no ow placement follows.
        for (of in NetworkCatalog.OFFERWALLS) {
            val url = offerwallUrl(ctx, of)
            if (url.isNotBlank()) {
                placements.add(
                    PlacementConfig(
                        name = "ow_${of.key.removePrefix("ow_")}",
                        format = "offerwall",
                        entries = listOf(WaterfallEntry("offerwall", url, 8.0)),
                    )
                )
            }
        }

        return AdConfig(version = 1L, networks = networks, placements = placements)
    }

    /**
     * Callers check canServe first, so adUnitId is never blank here.
     */
    private fun rung(ctx: Context, net: NetworkSpec, format: String): WaterfallEntry =
        WaterfallEntry(
            network = net.key,
            adUnitId = resolve(ctx, net.field(format)),
            ecpm = net.ecpm,
            // 배너만 -1, 나머지는 0
            refreshSec = if (format == "banner") -1 else 0,
            minLoadGapSec = if (format == "banner") -1 else 0,
        )
}
