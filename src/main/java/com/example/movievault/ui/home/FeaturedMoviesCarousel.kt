/*
 * Shows a full-width home hero that pages sideways through the given movies, one slide each, with
 * dot indicators below. The carousel owns the pager state and a coroutine effect that waits a
 * fixed delay and then animates to the next page. That effect restarts whenever the settled page,
 * the resumed flag, the drag state, the id list or autoAdvance changes. Each slide loads a
 * backdrop image, or the poster if there is no backdrop, and lays a gradient scrim over it. On top
 * it shows the title, a metadata line, a one-line overview and two buttons whose taps go to the
 * caller's callbacks.
 */
package com.example.movievault.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultPrimary
import kotlinx.coroutines.delay

/**
 * Fixed hero height for the outer Box; slides and the scrim fill it, so the scrim's colour stops
 * are fractions of it (0.34 × 460dp ≈ 156dp from the top).
 */
val FeaturedHomeHeroHeight: Dp = 460.dp

/**
 * A slide stays this long before auto-advance; the countdown starts again from each settle because
 * settledPage is an effect key.
 */
private const val AUTO_ADVANCE_MS = 5500L
private const val PAGE_ANIMATION_MS = 700

@Composable
fun FeaturedMoviesCarousel(
    movies: List<MovieSummary>,
    genreLabels: Map<Int, String>,
    onMovieClick: (Int) -> Unit,
    onPlay: (Int) -> Unit,
    onToggleWatchlist: (MovieSummary) -> Unit,
    modifier: Modifier = Modifier,
    autoAdvance: Boolean = true,
    watchlistMovieIds: Set<Int> = emptySet(),
) {
    // Returning before any remember call means no pager, observer or effect exists for an empty
    // list, and nothing is drawn.
    if (movies.isEmpty()) return

    // The pageCount lambda reads movies.size each time, so a new list length is picked up without
    // recreating the state.
    val pagerState = rememberPagerState(pageCount = { movies.size })
    val lifecycleOwner = LocalLifecycleOwner.current
    // Tracks whether the host is resumed so auto-advance pauses in the background.
    var resumed by remember(lifecycleOwner) {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    // The observer rewrites resumed on every lifecycle event and is removed on dispose or when the
    // owner changes, so an old owner stops writing to this state.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { owner, _ ->
            resumed = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // True while a finger drags the pager; as an effect key it cancels a pending delay mid-drag.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    // LaunchedEffect compares keys with equals, so a reloaded list with the same ids in the same
    // order keeps the current countdown.
    val movieIds = remember(movies) { movies.map { it.id } }
    // Any key change cancels the running coroutine, including its delay. Because settledPage is a
    // key, each landing starts a new effect, which waits and advances again, forming the
    // auto-advance loop.
    LaunchedEffect(movieIds, autoAdvance, resumed, isDragged, pagerState.settledPage) {
        // With fewer than two movies, or while paused, hidden or dragged, the effect does nothing
        // until a key changes.
        if (!autoAdvance || !resumed || isDragged || movies.size < 2) return@LaunchedEffect
        delay(AUTO_ADVANCE_MS)
        // A scroll still running after the delay wins; this run ends without advancing, and the
        // loop resumes only when a key changes again.
        if (pagerState.isScrollInProgress) return@LaunchedEffect
        // Wraps around: with 4 movies, page 3 gives (3 + 1) % 4 = 0, so it animates back to the
        // first slide.
        val next = (pagerState.currentPage + 1) % movies.size
        pagerState.animateScrollToPage(
            next,
            animationSpec = tween(PAGE_ANIMATION_MS, easing = FastOutSlowInEasing),
        )
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(FeaturedHomeHeroHeight),
    ) {
        // beyondViewportPageCount = 1 composes one neighbour on each side, so adjacent images
        // start loading before they are swiped in.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            flingBehavior = PagerDefaults.flingBehavior(pagerState),
            userScrollEnabled = true,
        ) { page ->
            val movie = movies[page]
            // Keying by id ties each slide's remembered image request to the movie rather than to
            // the page index.
            key(movie.id) {
                FeaturedCarouselSlide(
                    movie = movie,
                    genreLabel = genreLabels[movie.id] ?: "Featured",
                    inWatchlist = movie.id in watchlistMovieIds,
                    onOpenDetails = { onMovieClick(movie.id) },
                    onPlay = { onPlay(movie.id) },
                    onToggleWatchlist = { onToggleWatchlist(movie) },
                )
            }
        }

        // Indicators are hidden for a single movie, the same case in which auto-advance is off.
        if (movies.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(movies.size) { index ->
                    val selected = pagerState.currentPage == index
                    Box(
                        modifier = Modifier
                            .size(if (selected) 8.dp else 6.dp)
                            .clip(CircleShape)
                            .background(
                                if (selected) vaultPrimary else Color.White.copy(alpha = 0.45f),
                            ),
                    )
                }
            }
        }
    }
}

@Composable
private fun FeaturedCarouselSlide(
    movie: MovieSummary,
    genreLabel: String,
    inWatchlist: Boolean,
    onOpenDetails: () -> Unit,
    onPlay: () -> Unit,
    onToggleWatchlist: () -> Unit,
) {
    val context = LocalContext.current
    // The backdrop is preferred and the poster is the fallback; if both paths are null, heroUrl is
    // null.
    val heroUrl = movie.backdropPath?.let { TmdbClient.BACKDROP_BASE_URL + it }
        ?: movie.posterPath?.let { TmdbClient.IMAGE_BASE_URL + it }
    // The first four characters of the date, e.g. "2019-05-30" gives "2019"; a null date shows a
    // dash.
    val year = movie.releaseDate?.take(4) ?: "—"
    // A score of zero or less reads "Unrated"; 7.46 becomes "★ 7.5". String.format uses the
    // default locale, so the decimal mark can be a comma.
    val scoreText = if (movie.voteAverage > 0.0) {
        "★ ${String.format("%.1f", movie.voteAverage)}"
    } else {
        "Unrated"
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onOpenDetails),
    ) {
        AsyncImage(
            model = remember(context, heroUrl) {
                ImageRequest.Builder(context)
                    .data(heroUrl)
                    .size(780, 440)
                    .memoryCacheKey(heroUrl)
                    .diskCacheKey(heroUrl)
                    .build()
            },
            contentDescription = movie.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Drawn after the image and before the text column, so it sits between them and keeps the
        // white text readable.
        HeroBackdropFadeScrim()

        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, end = 20.dp, bottom = 32.dp),
        ) {
            Text(
                text = movie.title,
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "$genreLabel · $year · $scoreText",
                modifier = Modifier.padding(top = 6.dp),
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
            )
            // The overview is capped at one line and 340dp wide, so long text ends in an ellipsis.
            Text(
                text = movie.overview,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .widthIn(max = 340.dp),
                color = Color.White.copy(alpha = 0.88f),
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(modifier = Modifier.padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onPlay,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = vaultPrimary,
                        contentColor = Color.White,
                    ),
                    contentPadding = ButtonDefaults.ContentPadding,
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text(text = "Play", modifier = Modifier.padding(start = 4.dp))
                }
                // The background modifier uses the same 14dp corners as the shape, giving a
                // translucent dark fill behind the outline.
                OutlinedButton(
                    onClick = onToggleWatchlist,
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.25f), RoundedCornerShape(14.dp)),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color.White,
                    ),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.linearGradient(
                            colors = listOf(Color.White.copy(alpha = 0.55f), Color.White.copy(alpha = 0.55f)),
                        ),
                    ),
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    // The label follows inWatchlist, which comes from the caller's set, so it
                    // changes only after the caller updates watchlistMovieIds.
                    Text(
                        text = if (inWatchlist) "In list" else "My List",
                        modifier = Modifier.padding(start = 4.dp),
                    )
                }
            }
        }
    }
}

/** Vertical fade that blends the backdrop into the app background at the top and bottom. */
@Composable
private fun HeroBackdropFadeScrim(modifier: Modifier = Modifier) {
    // The top 8% fades from solid background to 75%, and the image is fully clear at 34%. It
    // darkens again from 55% to solid at the bottom edge, behind the text column.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to vaultBackground,
                        0.08f to vaultBackground.copy(alpha = 0.75f),
                        0.20f to Color.Black.copy(alpha = 0.35f),
                        0.34f to Color.Transparent,
                        0.55f to Color.Black.copy(alpha = 0.10f),
                        0.68f to vaultBackground.copy(alpha = 0.60f),
                        0.82f to vaultBackground.copy(alpha = 0.92f),
                        1.0f to vaultBackground,
                    ),
                ),
            ),
    )
}
