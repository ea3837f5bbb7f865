package com.teldevel.core.config

import kotlinx.serialization.Serializable

/**
 * 网络初始化配置
 *
 * @property network 网络标识
 * @property params 网络特定参数
 * @property enabled 是否启用该网络
 * @property testMode 是否为测试模式
 * @property testDeviceIds 测试设备ID列表
 */
@Serializable
public data class NetworkInitConfig(
    val network: String,
    val params: Map<String, String> = emptyMap(),
    val enabled: Boolean = true,
    val testMode: Boolean = false,
    val testDeviceIds: List<String> = emptyList()
)
