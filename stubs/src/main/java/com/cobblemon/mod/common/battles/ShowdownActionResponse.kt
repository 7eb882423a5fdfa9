// Stand-in for Cobblemon's ShowdownActionResponse: an answer to a battle request.
package com.cobblemon.mod.common.battles

abstract class ShowdownActionResponse
