// Stand-in for Cobblemon's CauserInstruction: an instruction that causes later ones (a move causes damage).
package com.cobblemon.mod.common.battles.dispatch

interface CauserInstruction : InterpreterInstruction
