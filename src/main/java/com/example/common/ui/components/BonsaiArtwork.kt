/*
 * Draws a small bonsai inside a round, pale green badge. All coordinates inside the Canvas are
 * fractions of its pixel width and height, so the picture scales with the size parameter. Shapes
 * are painted in call order: pot, rim, trunk, branch, three foliage circles, then the optional
 * sparkle dots, so each later shape covers the earlier ones where they overlap. An infinite
 * transition supplies a pulse factor. Only the first and third sparkle radii read it, so the
 * second dot stays a fixed size.
 */
package com.example.common.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun BonsaiArtwork(
    modifier: Modifier = Modifier,
    size: Dp = 100.dp,
    showGlow: Boolean = true
) {
    // The transition is created and keeps running while this composable is in composition, even
    // when showGlow is false and nothing reads the pulse.
    val infiniteTransition = rememberInfiniteTransition(label = "bonsai_sparkle")
    // The factor eases from 0.95 to 1.05 over 1500 ms and then runs back, so a full cycle takes
    // 3000 ms. A radius multiplied by it moves by ±5%: with w = 100 px, sparkle dot 1 moves
    // between 3.325 and 3.675 px.
    val glowPulse = infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    // The clip comes before the background, so the radial gradient fills only the circle and not
    // the square box.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFFE8F5E9),
                        Color(0xFFC8E6C9),
                        Color(0xFFA5D6A7)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // At 85% of the badge, a 100.dp badge gets an 85.dp canvas, which leaves a margin inside
        // the circle. Inside the lambda, size is the DrawScope size in pixels, so this.size is
        // read rather than the Dp parameter.
        Canvas(modifier = Modifier.size(size * 0.85f)) {
            val w = this.size.width
            val h = this.size.height

            // 1. Bonsai Pot (Trapezoid)
            val potPath = Path().apply {
                // The top edge spans 0.28–0.72 of the width and the bottom edge 0.35–0.65, so the
                // pot narrows toward its base.
                moveTo(w * 0.28f, h * 0.72f)    // top left
                lineTo(w * 0.72f, h * 0.72f)    // top right
                lineTo(w * 0.65f, h * 0.92f)    // bottom right
                lineTo(w * 0.35f, h * 0.92f)    // bottom left
                close()
            }
            drawPath(
                path = potPath,
                brush = Brush.verticalGradient(
                    listOf(Color(0xFF00897B), Color(0xFF004D40))
                )
            )

            // Pot rim
            val rimBrush = Brush.horizontalGradient(
                listOf(Color(0xFF26A69A), Color(0xFF80CBC4), Color(0xFF00695C))
            )
            // The rim runs wider than the pot (0.24–0.76) and covers heights 0.68–0.74, so it
            // hides the pot's top edge at 0.72. Its corner radius is a fixed 6 px and does not
            // scale with size.
            drawRoundRect(
                brush = rimBrush,
                topLeft = Offset(w * 0.24f, h * 0.68f),
                size = Size(w * 0.52f, h * 0.06f),
                cornerRadius = CornerRadius(6f, 6f)
            )

            // 2. Tree Trunk (brown stroke)
            val trunkPath = Path().apply {
                // The trunk starts at height 0.69, inside the rim. Because it is drawn after the
                // rim, its round cap sits over the rim's top.
                moveTo(w * 0.48f, h * 0.69f)
                // The second curve starts where the first ends, at (0.46, 0.38), giving an S
                // shape. It ends at (0.65, 0.28), under the right foliage circle.
                cubicTo(
                    w * 0.52f, h * 0.55f,
                    w * 0.40f, h * 0.48f,
                    w * 0.46f, h * 0.38f
                )
                cubicTo(
                    w * 0.52f, h * 0.32f,
                    w * 0.60f, h * 0.35f,
                    w * 0.65f, h * 0.28f
                )
            }
            // The path is only stroked, never filled. The stroke width is 8% of the width, and the
            // round caps soften both ends.
            drawPath(
                path = trunkPath,
                color = Color(0xFF5D4037),
                style = Stroke(width = w * 0.08f, cap = StrokeCap.Round)
            )

            // Small branch
            val branchPath = Path().apply {
                // The branch leaves the trunk's first curve near (0.44, 0.48). It ends at (0.28,
                // 0.36), inside the left foliage circle centred at (0.28, 0.34), which hides its
                // tip.
                moveTo(w * 0.44f, h * 0.48f)
                cubicTo(
                    w * 0.35f, h * 0.45f,
                    w * 0.30f, h * 0.40f,
                    w * 0.28f, h * 0.36f
                )
            }
            // The branch uses the trunk's colour with a thinner stroke, 5% of the width against
            // 8%.
            drawPath(
                path = branchPath,
                color = Color(0xFF5D4037),
                style = Stroke(width = w * 0.05f, cap = StrokeCap.Round)
            )

            // 3. Green Foliage (Layered overlapping circles)
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF81C784), Color(0xFF2E7D32), Color(0xFF1B5E20)),
                    center = Offset(w * 0.50f, h * 0.26f),
                    radius = w * 0.20f
                ),
                radius = w * 0.18f,
                center = Offset(w * 0.50f, h * 0.26f)
            )

            // Each gradient radius is a little larger than its circle's radius (here 0.15w against
            // 0.14w), so the darkest colour stop falls just outside the visible edge.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFFA5D6A7), Color(0xFF388E3C), Color(0xFF1B5E20)),
                    center = Offset(w * 0.28f, h * 0.34f),
                    radius = w * 0.15f
                ),
                radius = w * 0.14f,
                center = Offset(w * 0.28f, h * 0.34f)
            )

            // The right circle is drawn last of the foliage and covers the trunk's end point at
            // (0.65, 0.28).
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFF81C784), Color(0xFF2E7D32), Color(0xFF1B5E20)),
                    center = Offset(w * 0.70f, h * 0.30f),
                    radius = w * 0.16f
                ),
                radius = w * 0.15f,
                center = Offset(w * 0.70f, h * 0.30f)
            )

            // 4. Sparkle dots (glow yellow)
            if (showGlow) {
                // Glow gold dot 1
                drawCircle(
                    color = Color(0xFFFFD54F),
                    radius = w * 0.035f * glowPulse.value,
                    center = Offset(w * 0.78f, h * 0.20f)
                )
                // Glow sparkle dot 2
                drawCircle(
                    color = Color(0xFFFFEE58),
                    radius = w * 0.025f,
                    center = Offset(w * 0.20f, h * 0.25f)
                )
                // Glow sparkle dot 3
                drawCircle(
                    color = Color(0xFFFFF59D),
                    radius = w * 0.02f * glowPulse.value,
                    center = Offset(w * 0.50f, h * 0.12f)
                )
            }
        }
    }
}
