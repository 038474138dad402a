/*
 * Draws a looping circular loading indicator on a canvas: a light-gray full ring under a colored
 * arc that turns around it. An infinite transition drives the arc's start angle, and the canvas
 * reads it on each frame, so the arc keeps its length while its position moves.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CustomIndicator(
    size: Dp = 32.dp,
    sweepAngle: Float = 90f,
    color: Color = MaterialTheme.colors.primary,
    strokeWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
) {
    val infiniteTransition = rememberInfiniteTransition()

    // Steps the start angle linearly from 0 to 360 and then restarts, so one turn takes 1100 ms;
    // the Int converter keeps it to whole degrees.
    val currentArcStartAngle by infiniteTransition.animateValue(
        initialValue = 0,
        targetValue = 360,
        typeConverter = Int.VectorConverter,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1100,
                delayMillis = 0,
                easing = LinearEasing
            )
        ), ""
    )
    val density = LocalDensity.current
    val stroke = with(density) {
        // Stroke takes pixels, so the dp width is converted with the current density.
        Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Square)
    }
    // The stroke is centered on the circle's edge, so half-stroke padding keeps it inside the
    // size; for example, 32 dp with a 4 dp stroke leaves a 28 dp circle.
    Canvas(
        Modifier
            .progressSemantics()
            .size(size)
            .padding(strokeWidth / 2)
    ) {

        drawCircle(
            Color.LightGray,
            style = stroke,
        )

        // At a start angle of 0 the default 90 degree arc runs clockwise from 12 to 3 o'clock.
        drawArc(
            color = color,
            // offset 12 o'clock
            startAngle = currentArcStartAngle - 90f,
            sweepAngle = sweepAngle,
            useCenter = false,
            style = stroke,
        )
    }
}
