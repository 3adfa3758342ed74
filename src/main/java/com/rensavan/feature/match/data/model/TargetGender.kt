/*
 * Enumerates three target-gender choices: same, opposite or any.
 */
package com.rensavan.feature.match.data.model

enum class TargetGender {
  SAME,
  OPPOSITE,
  ANY,
}
