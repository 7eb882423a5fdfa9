package com.meltato.gymleague.client

import com.meltato.gymleague.network.GymLeagueGuiActionPayload
import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import java.util.Locale

class GymLeagueScreen(payload: OpenGymLeagueGuiPayload) : class_437(null) {

  private companion object {
    /**
     * Kotlin reads hex literals above 0x7FFFFFFF as Long, and toInt keeps the ARGB bits, so the
     * alpha byte ends up in the sign bit.
     */
    val CARD = 0xEE0D121C.toInt()
    val CARD_HOVER = 0xF0172238.toInt()
    val BORDER = 0xFF253A5C.toInt()
    val TEXT_PRIMARY = 0xFFDCE9FF.toInt()
    val TEXT_MUTED = 0xFF7D96BC.toInt()
    val GOLD = 0xFFFFD54F.toInt()
  }

  private enum class LeaderboardSort(val label: String, val accent: Int) {
    POSITION("League Position", GREEN),
    BADGES("Badge Count", GOLD),
  }

  /**
   * The staff flag decides whether a role change also carries badge and theme fields.
   */
  private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
    CHALLENGER("Challenger", "admin_role_challenger", false),
    GYM_LEADER("Gym", "admin_role_gym_leader", true),
    ELITE_FOUR("E4", "admin_role_elite_four", true),
    CHAMPION("Champion", "admin_role_champion", false),
  }

  private var snapshot: GuiSnapshot = GuiSnapshot.from(payload)

  private var leaderboardSort = LeaderboardSort.POSITION
  private var promptScrollOffset = 0
  private var badgeSortDropdownOpen = false
  private var adminPrompt: AdminPrompt? = null

  private var primaryBox: class_342? = null
  private var secondaryBox: class_342? = null
  private var tertiaryBox: class_342? = null
  private var typeSearchBox: class_342? = null
  private var passwordBox: class_342? = null
  private var typeScrollOffset = 0

  private fun renderHubBackButton(graphics: class_332, mouseX: Int, mouseY: Int) {
    if (!hubBackAvailable()) return
    val rect = hubBackRect()
    val hover = contains(rect, mouseX.toDouble(), mouseY.toDouble())
    graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hover) CARD_HOVER else CARD)
    graphics.method_25294(rect.x, rect.y, rect.x + 2, rect.y + rect.h, if (hover) GOLD else BORDER)
    graphics.drawTrimmed("< Hub", rect.x + 9, rect.y + 6, rect.w - 16, TEXT_PRIMARY)
  }

  /**
   * The button is anchored 82 px from the right edge, leaving an 8 px margin; on screens narrower
   * than 90 px the floor of 8 pins it to the left instead.
   */
  private fun hubBackRect() = Rect((field_22789 - 82).coerceAtLeast(8), 8, 74, 20)

  private fun hubBackAvailable(): Boolean = FabricLoader.getInstance().isModLoaded("meltato_hub")

  // The hub mod is optional, so it is reached by reflection; without it the screen just closes.
  private fun openHub() {
    runCatching {
      Class.forName("com.meltato.hub.client.MeltaToHubClient")
        .getMethod("openHub")
        .invoke(null)
    }.onFailure {
      method_25419()
    }
  }

  private fun updateInputBoxes(layout: Layout) {
    primaryBox?.let { it.field_22764 = false; it.field_22763 = false }
    secondaryBox?.let { it.field_22764 = false; it.field_22763 = false }
    tertiaryBox?.let { it.field_22764 = false; it.field_22763 = false }
    typeSearchBox?.let { it.field_22764 = false; it.field_22763 = false }
    passwordBox?.let { it.field_22764 = false; it.field_22763 = false }
  }

  private fun makeBox(hint: String): class_342 = class_342(field_22793, 0, 0, 100, 16, class_2561.method_43470(hint)).apply {
    method_1880(64)
    method_47404(class_2561.method_43470(hint))
    method_1858(true)
    method_1868(TEXT_PRIMARY)
    method_1860(TEXT_MUTED)
    field_22764 = false
    field_22763 = false
  }

  /**
   * Both trimmed boxes are joined with '|', so an empty second box gives "Ash|".
   */
  private fun adminTarget(): String = "${primaryBox?.method_1882().orEmpty().trim()}|${secondaryBox?.method_1882().orEmpty().trim()}"

  private fun send(action: String, target: String) {
    ClientPlayNetworking.send(GymLeagueGuiActionPayload(action, target))
  }

  private fun visiblePages(): List<Page> = Page.entries.filter { p ->
    when (p) {
      Page.ARENA -> snapshot.canSeeAdminPanel || isLeagueStaff()
      Page.ADMIN -> snapshot.canSeeAdminPanel
      else       -> true
    }
  }

  /**
   * Roles are compared as exact strings, so any other spelling or case counts as not staff.
   */
  private fun isLeagueStaff(): Boolean = snapshot.playerRole in setOf("Gym Leader", "Elite Four", "Champion")

  private fun sortedLeaderboardEntries(): List<OpenGymLeagueGuiPayload.LeaderboardEntry> =
    when (leaderboardSort) {
      // The lower-cased name breaks ties, so equal entries keep a fixed order between refreshes.
      LeaderboardSort.POSITION -> snapshot.leaderboard.sortedWith(
        compareByDescending<OpenGymLeagueGuiPayload.LeaderboardEntry> { it.eliteFour }
          .thenByDescending { it.gymBadges }
          .thenBy { it.name.lowercase() }
      )
      LeaderboardSort.BADGES -> snapshot.leaderboard.sortedWith(
        compareByDescending<OpenGymLeagueGuiPayload.LeaderboardEntry> { it.gymBadges }
          .thenByDescending { it.eliteFour }
          .thenByDescending { it.rating }
          .thenBy { it.name.lowercase() }
      )
    }

  private fun adminPromptRect(): Rect {
    // Keeps a 12 px margin per side, caps the prompt at 460x480 and centres it. On 854x480: w =
    // 460, h = 456, x = 197, y = 12.
    val availableW = (field_22789 - 24).coerceAtLeast(1)
    val availableH = (field_22790 - 24).coerceAtLeast(1)
    val minW = 300.coerceAtMost(availableW)
    val minH = 220.coerceAtMost(availableH)
    // minW is at most 300, below the 460 cap, so the two bounds never conflict; narrow screens
    // just get the full available width.
    val w = availableW.coerceAtMost(460).coerceAtLeast(minW)
    val h = availableH.coerceAtMost(480).coerceAtLeast(minH)
    return Rect((field_22789 - w) / 2, (field_22790 - h) / 2, w, h)
  }

  // Smaller prompts leave less room for the suggestion list.
  private fun playerSuggestionLimit(rect: Rect): Int = when {
    rect.h < 250 -> 0
    rect.h < 300 -> 2
    else -> 5
  }

  private fun playerCandidates(query: String): List<PlayerCandidate> {
    // The online flag below compares trimmed names case-sensitively.
    val online = snapshot.onlinePlayers.map { it.trim() }.filter { it.isNotBlank() }.toSet()
    val candidates = LinkedHashMap<String, PlayerCandidate>()

    fun add(name: String) {
      val clean = name.trim()
      if (clean.isBlank()) return
      // Keys are lower-cased, so names differing only in case collapse to the first spelling seen:
      // leaderboard, then trainers, then online players.
      candidates.putIfAbsent(clean.lowercase(Locale.ROOT), PlayerCandidate(clean, clean in online))
    }

    snapshot.leaderboard.forEach { add(it.name) }
    snapshot.trainers.forEach { add(it.name) }
    snapshot.onlinePlayers.forEach { add(it) }

    // Online players are listed first, then alphabetically.
    return candidates.values
      .filter { query.isBlank() || it.name.lowercase(Locale.ROOT).contains(query) }
      .sortedWith(
        compareByDescending<PlayerCandidate> { it.online }
          .thenBy { it.name.lowercase(Locale.ROOT) }
      )
  }

  private fun openRoleAdjustPrompt(
    parent: AdminPrompt,
    trainer: OpenGymLeagueGuiPayload.TrainerEntry,
    role: AssignRole,
  ) {
    val selectedBadge = badgeCandidateForTrainer(trainer, parent.seasonId)
    // A non-blank theme matching no type option is kept as a custom theme in the tertiary box;
    // otherwise the type list starts at "Normal".
    val type = typeOptions().firstOrNull { it.label.equals(trainer.theme, ignoreCase = true) }
    adminPrompt = parent.copy(
      kind = AdminPromptKind.ASSIGN_POSITION,
      selectedBadge = selectedBadge,
      selectedRole = role,
      customTheme = type == null && trainer.theme.isNotBlank(),
      theme = type?.label ?: "Normal",
      parent = parent,
    )
    primaryBox?.method_1852(trainer.name)
    secondaryBox?.method_1852("")
    tertiaryBox?.method_1852(if (type == null) trainer.theme else "")
    typeSearchBox?.method_1852("")
    // Scroll positions and the dropdown reset so the child prompt opens at the top.
    promptScrollOffset = 0
    typeScrollOffset = 0
    badgeSortDropdownOpen = false
  }

  private fun sendRoleChangeFromTrainer(
    trainer: OpenGymLeagueGuiPayload.TrainerEntry,
    role: AssignRole,
    seasonId: Int,
  ) {
    val badge = badgeCandidateForTrainer(trainer, seasonId)
    // Staff roles without a badge fall back to the short "season|name" form.
    val target = if (role.staff && badge != null) {
      "$seasonId|${trainer.name}|${badge.id}|${badge.displayName}|${badge.iconItemId}|${trainer.theme}"
    } else {
      "$seasonId|${trainer.name}"
    }
    send(role.action, target)
  }

  // Prefers the badge of the given season, then any badge with the same id, then the trainer's own badge data.
  private fun badgeCandidateForTrainer(trainer: OpenGymLeagueGuiPayload.TrainerEntry, seasonId: Int): BadgeCandidate? {
    val badge = snapshot.badges.firstOrNull { it.seasonId == seasonId && it.id.equals(trainer.badgeId, ignoreCase = true) }
      ?: snapshot.badges.firstOrNull { it.id.equals(trainer.badgeId, ignoreCase = true) }
    return if (badge != null) {
      BadgeCandidate(badge.id, badge.displayName, badge.iconItemId, "Season")
    } else {
      // Falls back only when the trainer has a badge id. The name defaults to that id and the icon
      // to paper.
      trainer.badgeId.takeIf { it.isNotBlank() }?.let { id ->
        BadgeCandidate(id, trainer.badgeName.ifBlank { id }, "minecraft:paper", "Assigned")
      }
    }
  }

}
