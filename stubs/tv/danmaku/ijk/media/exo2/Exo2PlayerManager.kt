// Stand-in for GSYVideoPlayer's ExoPlayer kernel (not served by the registry): only the type that
// PlayerFactory.setPlayManager is given.
package tv.danmaku.ijk.media.exo2

class Exo2PlayerManager
