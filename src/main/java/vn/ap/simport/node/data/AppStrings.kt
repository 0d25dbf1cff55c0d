/*
 * Supplies the app's user-facing text in Vietnamese, English or Chinese. Each text function passes
 * its three language variants to tr, and tr picks one based on the language code. Any code it does
 * not recognise falls back to English.
 */
package vn.ap.simport.node.data

object AppStrings {
    /**
     * The code is lowercased before matching, so "VI" or "Zh" also match. Because zh defaults to
     * en, tr("ZH", a, b) called without a Chinese argument returns b.
     */
    fun tr(lang: String, vi: String, en: String, zh: String = en): String {
        return when (lang.lowercase()) {
            "vi" -> vi
            "zh" -> zh
            else -> en
        }
    }

    /**
     * Heading for the local LAN master–worker mode, given in all three languages.
     */
    fun localModeTitle(lang: String): String = tr(
        lang,
        "Chế độ Local LAN (Master – Worker)",
        "Local LAN Cluster (Master – Worker)",
        "局域网本地集群（主节点 – 工作节点）"
    )

    /**
     * Each language variant is one string built with +, and "\n" separates its bullet and numbered
     * lines, so the caller gets them as a single multi-line text.
     */
    fun localModeIntro(lang: String): String = tr(
        lang,
        "• Tác dụng: Vận hành 1 hoặc nhiều điện thoại gửi/nhận SMS hoàn toàn trong mạng Wi-Fi nội bộ, độ trễ < 5ms, 100% dữ liệu nằm trên thiết bị của bạn, không đi qua server trung gian.\n" +
        "• Nguyên lý hoạt động:\n" +
        "  1) Trạm chủ (Local Master): Mở giao diện Web điều phối 4 tab ngay trên điện thoại (cổng 8765), lưu hàng đợi SQLite nội bộ và chia tải tự động.\n" +
        "  2) Trạm vệ tinh (Local Worker): Các điện thoại khác quét mã QR / nhập khóa LAN từ Trạm chủ để gia nhập cụm và cùng chia sẻ luồng SIM.\n" +
        "  3) Tự động chuyển dự phòng: Nếu 1 SIM lỗi 3 lần liên tiếp, Trạm chủ tự tạm ngưng SIM đó và chuyển tin sang máy khác đang online.",

        "• Purpose: Run 1 or multiple Android phones for SMS sending/receiving completely inside your local Wi-Fi/LAN (< 5ms latency, 100% on-device privacy, zero cloud relay).\n" +
        "• How it works:\n" +
        "  1) Local Master: Hosts a 4-tab Local Web Dashboard on port 8765 with durable SQLite queue & automatic load balancing.\n" +
        "  2) Local Worker: Other phones pair with the Master via LAN URL & Key to join the cluster and share SIM slots.\n" +
        "  3) Auto-Failover: If a SIM fails 3 times in a row, Master auto-pauses it and reroutes pending SMS to healthy workers.",

        "• 作用：在本地 Wi-Fi/局域网内运行单台或多台安卓手机收发短信（延迟 < 5ms，100% 本地数据隐私，不经过云端中转）。\n" +
        "• 工作原理：\n" +
        "  1) 主节点 (Local Master)：在 8765 端口提供 4 标签本地 Web 控制台，使用本地 SQLite 队列自动分配负载。\n" +
        "  2) 工作节点 (Local Worker)：其他手机通过局域网地址和密钥接入主节点，共享 SIM 通道。\n" +
        "  3) 自动故障转移：若某张 SIM 连续失败 3 次，主节点自动暂停并将待发短信切换至其他在线节点。"
    )
}
